package app.data.model.item;

/** One step of the cooling, ticked once it is done. */
public class CoolingStep {
    private final String message;
    private boolean checked;

    public CoolingStep(String message) { this.message = message; }

    public String getMessage() { return message; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }
}
