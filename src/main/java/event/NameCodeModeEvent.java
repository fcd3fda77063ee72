package event;

/** The watch list's name/code mode changed (0 or 1). */
public class NameCodeModeEvent {
    private final int value;

    public NameCodeModeEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
