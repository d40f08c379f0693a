/*
 * Checks start and exit: the first panel shows the two roots, soft-right toggles the panels, and a
 * held hash ends the MIDlet, so that test must run last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start, then the exit, which ends the MIDlet of this JVM. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Phone {

    @Test
    public void startShowsTheRootsAndSoftRightSwitchesPanels() throws Exception {
        assertSame(first, shown());
        // Sorted on a clone so the panel's own item order is left as it is.
        String[] roots = first.items.clone();
        Arrays.sort(roots);
        assertArrayEquals(new String[] {"c/", "e/"}, roots);
        press(SOFT_RIGHT);
        assertSame(second, shown());
        press(SOFT_RIGHT);
        assertSame(first, shown());
    }

    @Test
    public void thenLongHashExits() throws Exception {
        goTo(first, dir(c));
        display().keyPressed(HASH);
        waitFor(() -> MIDletBridge.getMIDletContext(MrAn.instance) == null);
    }
}
