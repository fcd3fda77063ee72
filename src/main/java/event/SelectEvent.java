package event;

/**
 * RxBus event of the warrant screen: preselect a type and one option (subCategory) of a
 * multi-filter category.
 */
public class SelectEvent {
    private final int type;
    private final int category;
    private final int subCategory;

    public SelectEvent(int type, int category, int subCategory) {
        this.type = type;
        this.category = category;
        this.subCategory = subCategory;
    }

    public int getType() {
        return type;
    }

    public int getCategory() {
        return category;
    }

    public int getSubCategory() {
        return subCategory;
    }
}
