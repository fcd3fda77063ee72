package events;

/** Asks the watch list to go back to its first group ("all"). */
public class ResetOptGroupEvent {
}
