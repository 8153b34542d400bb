/*
 * Mutable record of one location reading, with a bit set of flags tested through hasFlag.
 */
package locationreport;

public class LocationSample
{
   /**
    * The bits hasFlag tests; zero has none set.
    */
   public int flags;
   public double longitude;
   public double latitude;
   public double altitude;
   public int source;
   public float bearing;
   public float accuracy;
   public float speed;
   public int accuracyLevel;
   public double time;
   public boolean stale;

   /**
    * True if any bit of flag is set in flags, e.g. 0b0110 against 0b0100 gives true.
    */
   public boolean hasFlag(int flag)
   {
      return (flag & flags) != 0;
   }
}
