package events;

/** Posted when stocks leave or join a watch-list group; source names the class that changed it. */
public class GroupChangeEvent {
    private final String source;

    public GroupChangeEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
