package orderitem;

/** The divider between working and finished orders. */
public class DividerItem extends OrderListItem {
}
