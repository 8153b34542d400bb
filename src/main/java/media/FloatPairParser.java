/*
 * Reads two adjacent signed decimal numbers out of a string, giving null for null input, no match,
 * or unparsable digits.
 */
package media;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FloatPairParser {

    /**
     * Each number needs a leading + or -. Example: "+37.42-122.08/" yields 37.42 and -122.08; find
     * matches anywhere, so text before or after is ignored.
     */
    private final Pattern pattern = Pattern.compile("([+\\-][0-9.]+)([+\\-][0-9.]+)");

    public float[] parseFloatPair(String v) {

        if(v == null) {
            return null;
        }

        Matcher m = pattern.matcher(v);
        if(!m.find() || m.groupCount() != 2) {
            return null;
        }

        String g1 = m.group(1);
        String g2 = m.group(2);

        // Runs such as "+1..2" match the pattern but fail to parse, so they give null just like a
        // missing match.
        try{
            return new float[] { Float.parseFloat(g1), Float.parseFloat(g2) };
        } catch(NumberFormatException e){
            return null;
        }


    }

}
