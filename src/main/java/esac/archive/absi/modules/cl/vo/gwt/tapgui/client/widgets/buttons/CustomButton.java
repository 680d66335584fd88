package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.buttons;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Image;

/**
 * Button showing an optional icon followed by its text. The inner DOM is rebuilt on every
 * setText/setResource, so each keeps what the other set.
 */
public class CustomButton extends Button {

	private String text = "";
	private ImageResource resource;

	public CustomButton() {
		super();
	}

	public void setResource(ImageResource resource) {
		this.resource = resource;
		render();
	}

	@Override
	public void setText(String text) {
		this.text = text;
		render();
	}

	@Override
	public String getText() {
		return text;
	}

	private void render() {
		Element button = getElement();
		button.setInnerHTML("");
		if (resource != null) {
			Image icon = new Image(resource);
			icon.getElement().setAttribute("style", "vertical-align:middle; margin: 0px");
			button.appendChild(icon.getElement());
		}
		Element span = Document.get().createSpanElement();
		span.setInnerText(text);
		span.setAttribute("style", "padding: 10px; vertical-align:middle;");
		button.appendChild(span);
	}

}
