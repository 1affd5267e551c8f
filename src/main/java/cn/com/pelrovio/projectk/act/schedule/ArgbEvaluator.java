package cn.com.pelrovio.projectk.act.schedule;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator {

    /**
     * This function returns the calculated in-between value for a color
     * interpolation. This value is determined by determining the fraction
     * of this evaluator's animation this much progress has elapsed
     * from startValue to endValue and using that fraction to calculate the
     * corresponding color between startValue and endValue
     * in each of the four hexidecimal places for the alpha, R, G, and B components.
     *
     * @param fraction   The elapsed, normalized, animation clock time.
     * @param startValue The color the interpolation is starting from. This must be an
     *                   Integer and should contain the values of each of the four hexidecimal places
     *                   for the alpha, R, G, and B components.
     * @param endValue   The color the interpolation is ending with. This should be another
     *                   Integer like startValue that contains values for the four hexidecimal places
     *                   for the alpha, R, G, and B components.
     * @return Returns the calculated in-between color value, which is a value built with the four
     * components for alpha, R, G, and B as with startValue and endValue.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be non-null Integers; anything else fails the cast or unboxing.
        int startInt = (Integer) startValue;
        // Alpha is masked to 0..255 like the other channels; shifting back by 24 on return restores
        // the top byte.
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is interpolated on its own and truncated toward zero: red from 0x00 to 0xff
        // at fraction 0.5 gives 127 (0x7f). Fraction is expected in 0..1; outside it a channel can
        // leave 0..255 and its bits then mix into neighbouring channels through the OR.
        return (startA + (int) (fraction * (endA - startA))) << 24 |
                (startR + (int) (fraction * (endR - startR))) << 16 |
                (startG + (int) (fraction * (endG - startG))) << 8 |
                (startB + (int) (fraction * (endB - startB)));
    }
}
