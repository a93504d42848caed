package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.TextView
import android.widget.Toast
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class InputImageUpload(val obj: JSONObject, parent: Node?) : Widget(obj, parent)
{
	val submit_name = obj.getStringWithDefault("submit_name", "")

	override fun getSubmitName() = submit_name

	val title = obj.getStringWithDefault("title", "")
	val upload_link = obj.getStringWithDefault("upload_link", "")

	//defaults to the icon for when clicked to change the
	// value of the image
	val icon = obj.optString("icon", "md-upload")

	var value = obj.getStringWithDefault("value", "")
	/**
	 * preview starts equal to value, follows the url an upload returns, and is replaced by the
	 * fallback when that url is numeric or blank.
	 */
	var preview = obj.getStringWithDefault("value", "")

	override fun separator_default(): Boolean
	{
		return true;
	}

	internal override fun viewResourceIdentifier(): Int
	{
		return R.layout.input_image_upload
	}

	override fun configureView(view: View)
	{
		// initially the progress is gone
		view.findViewById<TextView>(R.id.progress).visibility = View.GONE

		// adding the title to the view
		view.findViewById<TextView>(R.id.textView6).text = title

		// adding the icon to the view
		view.findViewById<ImageHolder>(R.id.icon).setIcon(icon, 50, AppColor.black());

		// when the value is not blank (and not equal to null) we
		// fill the preview in with the value.
		if (!value.isBlank() && value != "null")
		{
			view.findViewById<ImageHolder>(R.id.image_preview).setImage(preview);
		}

		// Tapping opens preview, which can differ from value after a fallback upload.
		view.findViewById<ImageHolder>(R.id.image_preview).setOnClickListener {
			openLink(Link.openImage(preview));
		}

		// the icon functions as the button
		// for opening the upload link.
		view.findViewById<ImageHolder>(R.id.icon).setOnClickListener {
			// An empty upload_link shows an error instead of opening the upload screen.
			if (upload_link.length > 0)
			{
				openLink(Link.applyString(upload_link, Link.Types.InternUploadLink))
			}
			else
			{
				openError("The edit link is wrong try again in the future")
			}
		}
	}


	/**
	 * We accept events relating with the upload.
	 */
	override fun onMessage(message: WidgetMessage)
	{
		// The view is read once, so the delayed callbacks use this captured reference.
		val view = this.view;

		if (message.type == WidgetMessage.Type.PROGRESS)
		{
			// A missing or non-Int progress counts as 100, which ends the progress display.
			val progress = message.parameters["progress"] as? Int ?: 100;

			AlmaLog.i("PROGRESS " + progress);

			if (progress >= 100)
			{
				// At 100 or more the preview shows at once, while the percentage is hidden after
				// 300 ms.
				view?.findViewById<TextView>(R.id.progress)?.postDelayed({
					view?.findViewById<TextView>(R.id.progress)?.text = "" + progress + "%"
					view?.findViewById<TextView>(R.id.progress)?.visibility = View.GONE
				}, 300)
				view?.findViewById<ImageHolder>(R.id.image_preview)?.visibility = View.VISIBLE
			}
			else
			{
				view?.findViewById<TextView>(R.id.progress)?.text = "" + progress + "%"
				view?.findViewById<TextView>(R.id.progress)?.visibility = View.VISIBLE
				view?.findViewById<ImageHolder>(R.id.image_preview)?.visibility = View.GONE
			}
		}
		else if (message.type == WidgetMessage.Type.ONUPLOAD)
		{
			val url = message.parameters["url"] as? String;
			val fallback = message.parameters["fallback"] as? String;

			AlmaLog.i("Uploaded " + url);

			// Without a url the progress text shows a message instead and the value is kept.
			if (url != null)
			{
				view?.findViewById<TextView>(R.id.progress)?.postDelayed({
					view?.findViewById<TextView>(R.id.progress)?.visibility = View.GONE
				}, 400)

				Toast.makeText(activity, "Upload is klaar", Toast.LENGTH_LONG).show();


				// when the url is fully numeric we should use the fallback link,
				// otherwise the preview follows the returned url
				value = url;
				preview = url;

				// value always takes the returned url; only the preview can switch to the
				// fallback.
				view?.findViewById<ImageHolder>(R.id.image_preview)?.visibility = View.VISIBLE
				view?.findViewById<ImageHolder>(R.id.image_preview)?.setImage(url);


				// The fallback applies only when one is given and the url is blank or all digits,
				// for example "1234".
				if (fallback != null)
				{
					// when the string is numeric then we should use the fallback
					if (url.matches(Regex("^\\d+$")) || url.isBlank())
					{
						view?.findViewById<ImageHolder>(R.id.image_preview)?.setImage(fallback);
						preview = fallback;
					}
				}
			}
			else
			{
				view?.findViewById<TextView>(R.id.progress)?.text = "Er is geen foto gevonden%"
				view?.findViewById<TextView>(R.id.progress)?.visibility = View.VISIBLE
			}

		}
		else if (message.type == WidgetMessage.Type.UPLOAD_ERROR)
		{
			val error = message.parameters["error"] as? String;

			Toast.makeText(activity, error, Toast.LENGTH_LONG).show();

		}

	}


	override fun formData(): FormData
	{
		// A fresh FormData is built, so only this field's pair is submitted, even when submit_name
		// is empty.
		val m = FormData();
		m.put(submit_name, value);
		return m;
	}
}
