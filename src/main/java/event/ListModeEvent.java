package event;

/** The watch list's list mode changed (0, 1 or 2). */
public class ListModeEvent {
    private final int value;

    public ListModeEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
