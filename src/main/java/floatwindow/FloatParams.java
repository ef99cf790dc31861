package floatwindow;

/** A float window's size, offset from the centre, corner radius (dp) and behaviour. */
public class FloatParams implements Cloneable {
    public int x, y, width, height, round;
    public float alpha;
    public boolean draggable, resizable, systemFloat;

    @Override
    public FloatParams clone() {
        try {
            return (FloatParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
