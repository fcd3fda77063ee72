package tradeevent;

/** RxBus event: orders changed (placed, modified or cancelled), so order lists load again. */
public class RefreshEvent {
}
