/*
 * Names button events by one-byte codes 0x00 to 0x0A and converts a raw code back to its constant.
 */
package com.solvifen.swiss.settings;

public enum ButtonEvent {
    NORMAL(0x00),
    PRESS_EVENT(0x01),
    PLAYPAUSE_EVENT(0x02),
    PLAY_EVENT(0x03),
    PAUSE_EVENT(0x04),
    STOP_EVENT(0x05),
    SKIP_FORWARD_EVENT(0x06),
    SKIP_BACKWARD_EVENT(0x07),
    SKIP_DIALER_EVENT(0x08),
    DIAL_LAST_NUMBER_EVENT(0x09),
    /**
     * UNDEFINED_EVENT is an ordinary matched code (0x0A), separate from the NORMAL fallback that
     * fromValue uses for unmatched codes.
     */
    UNDEFINED_EVENT(0x0A);

    private ButtonEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    /**
     * Each case returns the constant whose constructor argument equals the code. Any other input,
     * such as 0x0B or a negative value, yields NORMAL rather than null, so an unknown event cannot
     * be told apart from code 0x00.
     */
    public static ButtonEvent fromValue(int value) {
        switch (value) {
            case 0x00:
                return NORMAL;
            case 0x01:
                return PRESS_EVENT;
            case 0x02:
                return PLAYPAUSE_EVENT;
            case 0x03:
                return PLAY_EVENT;
            case 0x04:
                return PAUSE_EVENT;
            case 0x05:
                return STOP_EVENT;
            case 0x06:
                return SKIP_FORWARD_EVENT;
            case 0x07:
                return SKIP_BACKWARD_EVENT;
            case 0x08:
                return SKIP_DIALER_EVENT;
            case 0x09:
                return DIAL_LAST_NUMBER_EVENT;
            case 0x0A:
                return UNDEFINED_EVENT;
            default:
                return NORMAL;
        }
    }
}
