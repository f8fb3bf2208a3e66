package jp.co.oblato.monsterstrike.location;

import java.io.Closeable;

/**
 * lets you get GPS information.
 */
public interface LocationDispatcher extends Closeable {

    /**
     * Starts fetching the location.
     */
    void start();

    /**
     * Set whether to use cache data.
     *
     * @param useCache Whether using cache data is possible or not.
     */
    void setUseCache(boolean useCache);

    /**
     * Stops fetching the location.
     */
    void stop();

    double getLatitude();

    double getLongitude();

    /**
     * GPS information acquisition status.
     *
     * @return The state.
     */
    State getState();

    /**
     * GPS information service confirmation status.
     *
     * @return The checkState.
     */
    CheckState getCheckState();

    /**
     * The GPS information state.
     */
    enum State {

        NONE(0),

        WAIT(1),

        SUCCESS(2),

        STOP(3),

        USE_MOCK(4),

        ERROR(-1),

        UNSUPPORTED(-2),

        DISABLE(-3);

        private final int value;

        /**
         * error is set only by the constructors and has no getter.
         */
        private final boolean error;

        /**
         * Negative values mark failure states, so ERROR, UNSUPPORTED and DISABLE get error true
         * and all others false.
         */
        State(final int value) {
            this(value, value < 0);
        }

        State(final int value, final boolean error) {
            this.value = value;
            this.error = error;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * The GPS information service confirmation state.
     */
    enum CheckState {

        NONE(0),

        WAIT(1),

        STOP(2),

        /**
         * The lone semicolon ends the constant list so the fields can follow.
         */
        ;

        private final int value;

        CheckState(final int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }
}
