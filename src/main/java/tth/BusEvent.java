package tth;

/**
 * An event posted on the app's RxBus.
 */
public class BusEvent {
}
