// Stand-in for reddit's indicator-fast-scroll FastScrollItemIndicator (library not served by any
// registry): the label of one entry in the fast-scroll index; equal texts are one entry.
package com.reddit.indicatorfastscroll;

public abstract class FastScrollItemIndicator {

    private FastScrollItemIndicator() {
    }

    public static final class Text extends FastScrollItemIndicator {

        private final String mText;

        public Text(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Text && mText.equals(((Text) other).mText);
        }

        @Override
        public int hashCode() {
            return mText.hashCode();
        }
    }
}
