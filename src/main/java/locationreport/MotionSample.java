package locationreport;

public class MotionSample
{
   public int flags;
   public double axisX;
   public double axisY;
   public double axisZ;
   public int sampleCount;
   public float bearing;
   public float pitch;
   public float roll;
   public int accuracyLevel;
   public double magnitude;
   public boolean stale;

   /**
    * True if any bit of flag is set in flags, e.g. 0b0110 against 0b0100 gives true.
    */
   public boolean hasFlag(int flag)
   {
      return (flag & flags) != 0;
   }
}
