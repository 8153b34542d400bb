package locationreport;

public class MotionSample
{
   public int controllerFlags;
   public double accelerationX;
   public double accelerationY;
   public double accelerationZ;
   public int sampleCount;
   public float bearing;
   public float pitch;
   public float roll;
   public int accuracyLevel;
   public double magnitude;
   public boolean stale;

   /**
    * True if any bit of flag is set in controllerFlags, e.g. 0b0110 against 0b0100 gives true.
    */
   public boolean hasFlag(int flag)
   {
      return (flag & controllerFlags) != 0;
   }
}
