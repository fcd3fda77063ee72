package aiconfig;

/**
 * Whether the AI notes are shown (on unless switched off).
 */
public final class AiConfig {

    private static volatile boolean enabled = true;

    private AiConfig() {
    }

    public static boolean isAiEnabled() {
        return enabled;
    }

    public static void setAiEnabled(boolean on) {
        enabled = on;
    }
}
