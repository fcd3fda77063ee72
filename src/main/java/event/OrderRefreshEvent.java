package event;

/** RxBus event: orders changed, so order records load again (posted with tradeevent.RefreshEvent). */
public class OrderRefreshEvent {
}
