package orderitem;

/** The row that stands for "no working orders" above the finished ones. */
public class EmptyOrderItem extends OrderListItem {
}
