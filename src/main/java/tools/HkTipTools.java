package tools;

/**
 * The HK app's tips (toasts and dialogs) for the framework, registered in SingleManager at start.
 */
public class HkTipTools {
}
