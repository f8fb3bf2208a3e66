package jp.co.oblato.monsterstrike.ad;

/**
 * The ad and attribution services' settings. The values are placeholders in the shape the
 * services accept (an Adjust app token has 12 characters, an event token 6).
 */
public final class EnvProvider {

    private EnvProvider() {
    }

    public static final class Adjust {

        private Adjust() {
        }

        /**
         * Read once in MonsterStrikeApplication.onCreate to configure Adjust; a change takes
         * effect on the next launch.
         */
        public static String getAppToken() {
            return "YOUR_APP_TKN";
        }

        public static String getKeyPurchace() {
            return "YOUR_P";
        }

        public static String getKeyAchievementUnlock() {
            return "YOUR_A";
        }
    }
}
