/*
 * Holds what one calendar cell displays: its label text and two independent flags. DayAdapter
 * reads the flags, and MonthFragment builds one instance per grid cell through the nested Builder.
 */
package com.lanmetia.main.calendar;

public class Day {
    public final String text;
    public final boolean enabled;
    public final boolean disabled;

    /**
     * Copies the builder's current values, so one builder can be changed and reused after each
     * build without altering Days already built.
     */
    private Day(Builder builder) {
        text = builder.text;
        enabled = builder.enabled;
        disabled = builder.disabled;
    }

    public static class Builder {
        private String text;
        private boolean enabled;
        private boolean disabled;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Day build() {
            return new Day(this);
        }
    }
}
