package event;

/** The HK line colour changed (1 red up, 2 green up). */
public class LineColorEvent {
    private final int value;

    public LineColorEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
