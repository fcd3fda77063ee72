package event;

/** Asks the open screen of the named Activity class to finish. */
public class ActivityFinishEvent {
    private final String className;

    public ActivityFinishEvent(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
