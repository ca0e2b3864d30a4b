/*
 * Provides the main schedule window, which owns a ScheduleContainer that supplies the window
 * content and that every menu action works on. It builds File, Edit and Help menus around that
 * container. openWithDatabase runs the database-open operation in a given runnable context and
 * opens the window only after that succeeds. It then starts reminders and restores the selected
 * tab. Closing the last window held by the application's schedule window manager runs the quit
 * action instead of just closing.
 */
package agenda.ui.swt.windows;

import agenda.Agenda;
import agenda.model.AgendaDatabase;
import agenda.model.ReminderQueue;
import agenda.ui.swt.actions.AboutAction;
import agenda.ui.swt.actions.CreateAppointmentAction;
import agenda.ui.swt.actions.CreateGoalAction;
import agenda.ui.swt.actions.CreateSampleDataAction;
import agenda.ui.swt.actions.DeleteAction;
import agenda.ui.swt.actions.EditPropertiesAction;
import agenda.ui.swt.actions.HelpAction;
import agenda.ui.swt.actions.LicenseAction;
import agenda.ui.swt.actions.OpenAgendaDatabaseOperation;
import agenda.ui.swt.actions.OpenDatabaseAction;
import agenda.ui.swt.actions.PurchaseAction;
import agenda.ui.swt.actions.QuitAction;
import agenda.ui.swt.actions.RegisterAction;
import agenda.ui.swt.actions.SelectDateAction;
import agenda.ui.swt.actions.SelectGoalAction;
import agenda.ui.swt.viewers.ScheduleContainer;
import agenda.util.DatabaseException;

import com.pelnovio.swt.controller.Application;
import com.pelnovio.swt.widgets.DateChooser;
import com.pelnovio.swt.windows.EnhancedApplicationWindow;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.WindowManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ScheduleWindow extends EnhancedApplicationWindow
{
    private ScheduleContainer    f_container;
    private Label                f_scheduleDateLabel;
    /**
     * This is kept from createFileMenu so the shell-close handler can run the same quit logic as
     * the menu item.
     */
    private QuitAction           quitAction;

    public ScheduleWindow(Shell shell)
    {
        // Uses the application's shared schedule window manager, whose window count decides
        // whether closing quits.
        this(shell, ((Agenda) Application.getInstance()).getScheduleWindowManager());
    }

    public ScheduleWindow(Shell shell, WindowManager windowManager)
    {
        super(shell, windowManager);
        setName("ScheduleWindow");
        setMinimumSize(new Point(400, 300));
        // The container must exist before addMenuBar, which builds the menus and their actions
        // around it.
        f_container = new ScheduleContainer();
        addMenuBar();
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        // Once openWithDatabase has opened the window, this title is replaced by the application
        // name.
        shell.setText("Schedule Window");
        shell.setImage(Application.getInstance()
            .getIcon());
    }

    protected Control createContents(Composite parent)
    {
        // All window content is built by the container.
        return getContainer().createContents(parent);
    }

    protected MenuManager createEditMenu()
    {
        MenuManager manager = new MenuManager("&Edit", "EditMenu");
        ScheduleContainer container = getContainer();
        manager.add(new SelectDateAction(container, getShell(), DateChooser.DAY));
        manager.add(new SelectGoalAction(container));
        manager.add(new Separator());
        manager.add(new DeleteAction(container));
        manager.add(new Separator());
        manager.add(new EditPropertiesAction(container));
        return manager;
    }

    protected MenuManager createFileMenu()
    {
        MenuManager manager = new MenuManager("&File", "FileMenu");
        manager.add(new CreateAppointmentAction(getContainer(), false,
                                                "New Appointment..."));
        // Passing true to the same action class builds the appointment from a goal.
        manager.add(new CreateAppointmentAction(getContainer(), true,
                                                "New Appointment from Goal..."));
        manager.add(new CreateGoalAction(getContainer()));
        manager.add(new OpenDatabaseAction());
        manager.add(new CreateSampleDataAction(getContainer()));
        quitAction = new QuitAction();
        manager.add(quitAction);
        return manager;
    }

    protected MenuManager createHelpMenu()
    {
        MenuManager manager = new MenuManager("&Help", "HelpMenu");
        manager.add(new HelpAction());
        manager.add(new PurchaseAction());
        manager.add(new RegisterAction());
        manager.add(new LicenseAction());
        manager.add(new AboutAction());
        return manager;
    }

    protected MenuManager createMenuManager()
    {
        MenuManager manager = super.createMenuManager();
        manager.add(createFileMenu());
        manager.add(createEditMenu());
        manager.add(createHelpMenu());
        return manager;
    }

    protected ToolBarManager createToolBarManager(int wrapStyle)
    {
        return super.createToolBarManager(wrapStyle);
    }

    public ScheduleContainer getContainer()
    {
        return f_container;
    }

    protected void handleShellCloseEvent()
    {
        // With only this window managed, closing runs QuitAction, which createFileMenu has already
        // set up during construction.
        if (((Agenda) Application.getInstance()).getScheduleWindowManager()
                .getWindows().length == 1) {
            quitAction.run();
        } else {
            super.handleShellCloseEvent();
        }
    }

    public boolean openWithDatabase(AgendaDatabase db, boolean readOnly, IRunnableContext context)
    {
        Agenda agenda = (Agenda) Application.getInstance();
        // The loop repeats only to retry after a successful registration; every other path
        // returns.
        while (true) {
            try {
                // The operation runs forked and cancelable in the supplied context, loading the
                // database into the container's bookshelf with the application's schema resources.
                context.run(true, true, new OpenAgendaDatabaseOperation(db,
                                                                        agenda.getSchemaResources(),
                                                                        getContainer().getBookshelf(),
                                                                        readOnly, true, false));
                // This is reached only when the open operation completes without throwing, so a
                // failed open never shows the window.
                open();
                getShell().setText(Application.getInstance().getAppName());
                // Reminders are created for the default book's user on this window's display, and
                // no reference is kept here.
                new ReminderQueue(getContainer()
                    .getBookshelf()
                    .getDefaultBook()
                    .getUser(), getShell().getDisplay(),
                                  agenda.createCalendarInstance());
                // The remembered tab is stored as a decimal string; when the preference is
                // missing, the default tab stays selected.
                String tab = Application.getInstance().getPreference("SelectedScheduleTab");
                if (tab != null) {
                    int index = Integer.parseInt(tab);
                    getContainer().setSelectedTab(index);
                }
                return true;
            } catch (Throwable e) {
                // The runnable context wraps failures of the operation in
                // InvocationTargetException, so the cause is unwrapped before it is examined.
                if (e instanceof InvocationTargetException) {
                    e = ((InvocationTargetException) e).getTargetException();
                }
                // An InterruptedException signals cancellation, so it returns false without any
                // dialog.
                if (!(e instanceof InterruptedException)) {
                    String message = e.getLocalizedMessage();
                    if (message == null) {
                        message = e.toString();
                    }
                    // For example, choosing Register and then passing the license check goes round
                    // the loop and opens again. Choosing Purchase, or failing the check, returns
                    // false, and choosing Quit stops the application inside the dialog.
                    if (e instanceof DatabaseException) {
                        // Retry once the user has registered a valid license
                        if (RegistrationMessageDialog.openRegistrationError(getShell(),
                                                                            "Database Error",
                                                                            "Failed to open database: " +
                                                                                    message)
                                == RegistrationMessageDialog.REG_CHOICE_REGISTER &&
                                agenda.licenseIsGood()) {
                            continue;
                        }
                    } else {
                        // Other errors show a JFace error dialog whose status carries the
                        // exception and its message.
                        IStatus status = new Status(IStatus.ERROR, "none", 0, message, e);
                        ErrorDialog.openError(getShell(), "Database Error", "Failed to open database", status);
                    }
                }
                return false;
            }
        }
    }
}
