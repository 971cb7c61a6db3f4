/*
 * Defines text layout parameters that work across Android versions. Params holds a TextPaint, a
 * direction heuristic, a break strategy and a hyphenation frequency. On SDK 29 or later it also
 * holds the matching platform PrecomputedText.Params. Params can be made from those values,
 * through its Builder, or from existing platform params. Comparison, hashing and printing read
 * attributes from the stored paint and branch on SDK level, since locale lists and font variation
 * settings are queried only on newer releases.
 */
package textcompat;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

public abstract class PrecomputedTextCompat implements Spannable
{
    public static final class Params {
        private final TextPaint paint;
        private final TextDirectionHeuristic direction;
        private final int breakStrategy;
        private final int hyphenationFrequency;
        /**
         * Platform params, set only on SDK 29 or later and null otherwise.
         */
        final PrecomputedText.Params nativeParams;
        
        /**
         * On SDK 29 or later, first builds the platform params from the same four values, so both
         * forms describe one layout.
         */
        Params(TextPaint paint, TextDirectionHeuristic direction, int breakStrategy, int hyphenationFrequency) {
            int f = Build.VERSION.SDK_INT;

            if(f >= 29)
            {
                nativeParams = new PrecomputedText.Params.Builder(paint).setBreakStrategy(breakStrategy)
                .setHyphenationFrequency(hyphenationFrequency).setTextDirection(direction).build();
            }
                else nativeParams = null;

            
            this.paint = paint;
            this.direction = direction;
            this.breakStrategy = breakStrategy;
            this.hyphenationFrequency = hyphenationFrequency;
        }

        /**
         * Compares layout-affecting paint attributes one at a time and returns false at the first
         * difference. Direction is left out here; equals adds it.
         */
        public boolean equalsWithoutTextDirection(Params other) {
            int f = Build.VERSION.SDK_INT;

            if (this.breakStrategy != other.getBreakStrategy()) {
                return false;
            }
            if (this.hyphenationFrequency != other.getHyphenationFrequency()) {
                return false;
            }
            // Size, scale, skew and letter spacing are compared with exact float equality.
            if (this.paint.getTextSize() != other.getTextPaint().getTextSize()) {
                return false;
            }
            if (this.paint.getTextScaleX() != other.getTextPaint().getTextScaleX()) {
                return false;
            }
            if (this.paint.getTextSkewX() != other.getTextPaint().getTextSkewX()) {
                return false;
            }
            if (this.paint.getLetterSpacing() != other.getTextPaint().getLetterSpacing()) {
                return false;
            }
            if (!TextUtils.equals(this.paint.getFontFeatureSettings(), other.getTextPaint().getFontFeatureSettings())) {
                return false;
            }
            if (this.paint.getFlags() != other.getTextPaint().getFlags()) {
                return false;
            }
            
            // getTextLocales, a LocaleList, is queried only on SDK 24 or later; earlier releases
            // compare the single locale.
            if (f >= 24) {
                if (!this.paint.getTextLocales().equals(other.getTextPaint().getTextLocales())) {
                    return false;
                }
            } 
            
            	else if (!this.paint.getTextLocale().equals(other.getTextPaint().getTextLocale())) {
                    return false;
                }
            // Two null typefaces match; otherwise Typeface.equals decides.
            if (this.paint.getTypeface() == null) {
                if (other.getTextPaint().getTypeface() != null) {
                    return false;
                }
            } 
            	else if (!this.paint.getTypeface().equals(other.getTextPaint().getTypeface())) {
                    return false;
            	}
            	
            		return true;
        }

        public int getBreakStrategy() {
            return this.breakStrategy;
        }

        public int getHyphenationFrequency() {
            return this.hyphenationFrequency;
        }

        public TextDirectionHeuristic getTextDirection() {
            return this.direction;
        }

        public TextPaint getTextPaint() {
            return this.paint;
        }

        /**
         * Equal when every checked paint attribute matches and both directions are the same
         * heuristic object, compared by reference.
         */
        @Override
        public boolean equals(Object o) {
           
            if (o == this) {
                return true;
            }
            // Any object that is not a Params, including null, is unequal.
            if(!(o instanceof Params))
            	return false;
            	
                Params other = (Params)o;
                if (this.equalsWithoutTextDirection(other))
            {
                	return this.direction == other.getTextDirection();
            }
            
            return false;
        }

        /**
         * Hashes paint metrics, flags, locale, typeface and elegant height together with
         * direction, break strategy and hyphenation frequency. It picks the locale list or the
         * single locale by SDK level, as equalsWithoutTextDirection does.
         */
        @Override
        public int hashCode() {
            int f = Build.VERSION.SDK_INT;

            if (f >= 24) {
                return java.util.Objects.hash(this.paint.getTextSize(), this.paint.getTextScaleX(), this.paint.getTextSkewX(), this.paint.getLetterSpacing(), this.paint.getFlags(), this.paint.getTextLocales(), this.paint.getTypeface(), this.paint.isElegantTextHeight(), this.direction, this.breakStrategy, this.hyphenationFrequency);
            }
            
                else return java.util.Objects.hash(this.paint.getTextSize(), this.paint.getTextScaleX(), this.paint.getTextSkewX(), this.paint.getLetterSpacing(), this.paint.getFlags(), this.paint.getTextLocale(), this.paint.getTypeface(), this.paint.isElegantTextHeight(), this.direction, this.breakStrategy, this.hyphenationFrequency);
        }

        /**
         * Produces a brace-wrapped list of name=value pairs. Variation settings appear only on SDK
         * 26 or later, where getFontVariationSettings exists.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("{");
            builder.append("textSize=" + this.paint.getTextSize());
            builder.append(", textScaleX=" + this.paint.getTextScaleX());
            builder.append(", textSkewX=" + this.paint.getTextSkewX());
            int f = Build.VERSION.SDK_INT;
            builder.append(", letterSpacing=" + this.paint.getLetterSpacing());
            builder.append(", elegantTextHeight=" + this.paint.isElegantTextHeight());
            if (f >= 24) {
                builder.append(", textLocale=" + this.paint.getTextLocales());
            } 
                
               else builder.append(", textLocale=" + this.paint.getTextLocale());

                     builder.append(", typeface=" + this.paint.getTypeface());

            if (f >= 26) {
                builder.append(", variationSettings=" + this.paint.getFontVariationSettings());
            }
            builder.append(", textDir=" + this.direction);
            builder.append(", breakStrategy=" + this.breakStrategy);
            builder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
            builder.append("}");
            return builder.toString();
        }

        /**
         * Copies the four values from the platform params and keeps the platform object itself
         * only on SDK 29 or later, matching the other constructor.
         */
        public Params(PrecomputedText.Params params) {
            this.paint = params.getTextPaint();
            this.direction = params.getTextDirection();
            this.breakStrategy = params.getBreakStrategy();
            this.hyphenationFrequency = params.getHyphenationFrequency();
            this.nativeParams = Build.VERSION.SDK_INT < 29 ? null : params;
        }

        /**
         * Collects optional settings for Params; each setter returns the builder for chaining.
         */
        public static class Builder {
            private final TextPaint paint;
            private TextDirectionHeuristic textDirection;
            private int breakStrategy;
            private int hyphenationFrequency;
            
            /**
             * Defaults are break strategy 1, hyphenation frequency 1 and direction
             * FIRSTSTRONG_LTR, so build works without any setter call.
             */
            public Builder(TextPaint paint) {
                this.paint = paint;
                breakStrategy = 1;
                hyphenationFrequency = 1;
                textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR;
            }

            /**
             * Each call creates a new Params, which on SDK 29 or later also builds a platform
             * object.
             */
            public PrecomputedTextCompat.Params build() {
                return new PrecomputedTextCompat.Params(this.paint, this.textDirection, this.breakStrategy, this.hyphenationFrequency);
            }

            public PrecomputedTextCompat.Params.Builder setBreakStrategy(int breakStrategy) {
                this.breakStrategy = breakStrategy;
                return this;
            }

            public PrecomputedTextCompat.Params.Builder setHyphenationFrequency(int hyphenationFrequency) {
                this.hyphenationFrequency = hyphenationFrequency;
                return this;
            }
            
            public PrecomputedTextCompat.Params.Builder setTextDirection(TextDirectionHeuristic textDir) {
                this.textDirection = textDir;
                return this;
            }
        }
    }
}
