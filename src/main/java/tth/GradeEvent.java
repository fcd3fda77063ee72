package tth;

/** RxBus event: the order book's depth was changed to this many price levels. */
public class GradeEvent {

    public final int grade;

    public GradeEvent(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }
}
