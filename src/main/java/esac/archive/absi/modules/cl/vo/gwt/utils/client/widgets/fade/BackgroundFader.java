package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.fade;

import com.google.gwt.animation.client.Animation;
import com.google.gwt.dom.client.Element;

/**
 * Highlights an element with a yellow background that fades out.
 */
public class BackgroundFader {

	private static final int DURATION_MS = 3000;

	private final Element element;
	private final String originalBackground;

	private final Animation animation = new Animation() {
		@Override
		protected void onUpdate(double progress) {
			element.getStyle().setBackgroundColor("rgba(255, 255, 0, " + (1.0 - progress) + ")");
		}

		@Override
		protected void onComplete() {
			element.getStyle().setBackgroundColor(originalBackground);
		}
	};

	public BackgroundFader(Element element) {
		this.element = element;
		this.originalBackground = element.getStyle().getBackgroundColor();
	}

	/**
	 * Starts the fade from the beginning, stopping a running one.
	 */
	public void start() {
		animation.run(DURATION_MS);
	}

	/**
	 * Stops the fade, if running, and restores the original background.
	 */
	public void cancel() {
		animation.cancel();
		element.getStyle().setBackgroundColor(originalBackground);
	}

}
