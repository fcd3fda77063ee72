package events;

/** Asks the watch list to read the holdings group again. */
public class RefreshHoldingEvent {
}
