package event;

/**
 * RxBus event: preselect a warrant type (1 call, 2 put, 3 bull, 4 bear) in the warrant list.
 */
public class TypeEvent {
    private final int typeCode;

    public TypeEvent(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
