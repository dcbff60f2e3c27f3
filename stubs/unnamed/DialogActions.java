// Stand-in for the outside dialog library's dialog-action type (holds the action click listener).
package unnamed;

public class DialogActions {
    public interface ActionListener {
        void onClick(ActionDialog dialog, int index);
    }
}
