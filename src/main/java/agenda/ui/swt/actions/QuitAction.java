/*
 * Menu action labelled "E&xit" that asks the application singleton to stop.
 */
package agenda.ui.swt.actions;

import com.pelnovio.swt.controller.Application;

import org.eclipse.jface.action.Action;

public class QuitAction
    extends Action {

    public QuitAction() {
        super("E&xit");
        setToolTipText("Exit the application");
    }

    //// Overrides Action ////////////////////

    public void run() {
        Application.getInstance().stop();
    }

}
