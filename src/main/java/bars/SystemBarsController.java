/*
 * The type the system bar controllers share: setLightBars chooses whether the status and
 * navigation bars are light (dark icons), and applyBars writes that choice to the window.
 */
package bars;

public abstract class SystemBarsController {

    protected boolean lightBars;

    public void setLightBars(boolean light) {
        this.lightBars = light;
    }

    public abstract void applyBars();
}
