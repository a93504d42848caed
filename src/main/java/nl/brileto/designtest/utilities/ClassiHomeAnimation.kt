/*
 * Draws a home screen onto a TextureView: a background bitmap scaled to cover the view and
 * anchored to its bottom, a logo fitted into the space above, and seven icons on an upper half
 * circle, each joined to the centre by a row of small dot views. render computes all positions
 * from the view size, draws the bitmaps on the locked canvas and refills the dot container. It
 * also stores the icons and their dot views in icons. updateIcons reads that state, so it only has
 * something to animate after a render that obtained a canvas. Each call makes the dots of one
 * randomly picked icon pulse outward.
 */
package nl.brileto.designtest.utilities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import org.jetbrains.anko.backgroundDrawable
import java.util.Random
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class ClassiHomeAnimation(val activity: Activity) {

	/**
	 * Both bitmaps are loaded once at construction, and the casts throw if a resource is not a
	 * bitmap drawable.
	 */
	val logoDrawable: BitmapDrawable = ResourcesCompat.getDrawable(activity.resources, R.drawable.logo, null) as BitmapDrawable
	val backgroundDrawable: BitmapDrawable = ResourcesCompat.getDrawable(activity.resources, R.drawable.background, null) as BitmapDrawable

	val backgroundImageWidth: Float = backgroundDrawable.intrinsicWidth.toFloat()
	val backgroundImageHeight: Float = backgroundDrawable.intrinsicHeight.toFloat()
	val logoImageWidth: Float = logoDrawable.intrinsicWidth.toFloat()
	val logoImageHeight: Float = logoDrawable.intrinsicHeight.toFloat()
	/**
	 * Seven icons give six angle steps in render, so the first icon lands at the left end of the
	 * half circle and the last at the right end.
	 */
	val items = listOf(R.drawable.classi_1, R.drawable.classi_2, R.drawable.classi_3,
			R.drawable.classi_4, R.drawable.classi_5, R.drawable.classi_6,
			R.drawable.classi_7).map { ResourcesCompat.getDrawable(activity.resources, it, null) as BitmapDrawable }

	/**
	 * Built by render; updateIcons indexes into it and animates the dot views it holds.
	 */
	var icons = listOf<Icons>()
	/**
	 * Indices not yet picked in the current round of updateIcons.
	 */
	var next = listOf<Int>()
	/**
	 * Indices whose dot animation is still running; each is removed by a delayed callback.
	 */
	var locks = mutableListOf<Int>()

	fun render(view: TextureView, dots_holder: RelativeLayout, logoView: ImageView?) {
		val canvas = view.lockCanvas(null)
		val process_in_background = 0.5970018f // relative height of the center within the background image

		// define the point where circle will start and end
		val points = 6
		// For a 1080 px wide view this is 90 px, kept clear between the last dot and its icon.
		val pointEndMargin = (view.width * 1 / 12.toFloat())

		// icon size and movement
		val iconSize = (view.width * 1 / 7.toFloat())
		// At 1080 px wide the icon is about 154.3 px, and its centre sits about 452.9 px from the
		// centre, so the icon stays 10 px inside the edge.
		val iconDistance = (view.width / 2.toDouble()) - ((iconSize / 2) + 10)

		// define dot positions
		val dotMargin = 30f
		// At 1080 px wide the dot spacing diameter comes to about 270.9 px.
		val dotSizeOnI = (128f + dotMargin) / 630f
		val dotSizeOnScreen = view.width.toFloat() * dotSizeOnI

		// draw background image
		val backgroundImageRatio = backgroundImageWidth / backgroundImageHeight
		val screenRatio = view.width.toFloat() / view.height.toFloat()
		// Scales the background to cover the view: a relatively narrower image is matched to the
		// width and overflows in height, and a wider one is matched to the height.
		val display_bg = if (backgroundImageRatio < screenRatio) {
			Point(view.width.toFloat(), view.width.toFloat() / backgroundImageRatio)
		} else {
			Point(view.height.toFloat() * backgroundImageRatio, view.height.toFloat())
		}

		// pixel where the content will start in height
		val start_height = (view.height.toFloat() - display_bg.y)
		val room_height = display_bg.y // how much room do we have
		val min_spacing_around_center = (iconSize / 2) + iconDistance // minimum spacing from center we put around center

		val center_height = start_height + (room_height * process_in_background) // center to calculate rest

		val center = Point(view.width.toFloat() / 2, center_height)

		println("BLAAAP ${view.width.toFloat()} $backgroundImageRatio, $screenRatio  - ${display_bg.x}")
		backgroundDrawable.setBounds(
				((view.width.toFloat() - display_bg.x) / 2).toInt(),
				start_height.toInt(),
				((view.width.toFloat() + display_bg.x) / 2).toInt(),
				view.height
		) // draw background
		if (canvas != null) backgroundDrawable.draw(canvas)

		// draw logo
		val logoImageRatio = logoImageWidth / logoImageHeight
		// At 1080 px wide this is the centre height minus 530 px, which is the space above the top
		// of the highest icon.
		val logo_height_room = (center.y - min_spacing_around_center).toFloat() // room above the icons
		val logoSpaceRatio = view.width.toFloat() / (logo_height_room) // ratio
		// Fits the logo inside the box of width by room, matching whichever side limits it first.
		val logo = (
				if (logoImageRatio > logoSpaceRatio)
					Point(view.width.toFloat(), view.width.toFloat() / logoImageRatio)
				else
					Point(logo_height_room * logoImageRatio, logo_height_room)
				)

		// center the logo in the room above the icons
		val movx = ((view.width.toFloat() - logo.x.toInt()) / 2)
		// Centres the logo vertically in the room, measured from the top of the view; the bottom
		// bound is then trimmed by 10 px.
		val movy = ((logo_height_room - logo.y.toInt()) / 2)
		logoDrawable.setBounds(
				movx.toInt(),
				movy.toInt(),
				movx.toInt() + logo.x.toInt(),
				(movy.toInt() + logo.y.toInt()) - 10
		) // position the logo
		if (canvas != null) logoDrawable.draw(canvas)

		// keep the logo view above the dots
		logoView?.maxHeight = ((center.y - (dotSizeOnScreen / 2)).toInt()) - 50

		// display icons
		icons = items.mapIndexed { index, drawable ->

			val pos = (Math.PI * (1 + (index * 1f / (items.size - 1))))
			val point = calculatePoint(center, iconDistance, pos)

			// calculate the points that the points should have
			val minimum_point_margin_from_icon = ((iconSize / 2).run { pythagoras(this.toDouble(), this.toDouble()) } - (iconSize / 2).toDouble())
			// This adds between 0 and r√2−r. For index 0 the angle is PI, so cos(4PI)=1 and it
			// adds 0. For index 1 the angle is 7PI/6, cos is −0.5, and it adds 0.75 of the margin.
			val closestPointToIcon = (0.5 - cos(pos * 4) / 2) * minimum_point_margin_from_icon // wave pattern over the icons
			val distance_to_move_range = (pointEndMargin) + closestPointToIcon

			// dot positions between the center and the icon
			val dots = (0 until points).map { item ->
				val dotRadius = dotSizeOnScreen / 2
				// At 1080 px wide for index 0, the room is 452.9−(135.4+90)=227.4 px and the step
				// is about 37.9 px, so the dots lie from about 135.4 to 324.9 px out.
				val move_room = (iconDistance - (dotRadius + distance_to_move_range))
				val step_size = (move_room / points)
				val dist = dotRadius + (item * step_size)
				val blip_point = calculatePoint(center, dist, pos)

				Paint().apply { color = Color.WHITE }.run {
					blip_point
				}
			}
			Icons(drawable, point, dots)
		}

		// draw items
		icons.forEach { item ->
			if (canvas != null) drawIcon(item.point, iconSize, item.item).draw(canvas)
		}

		// The container is cleared on every render so dots don't pile up. New dot views are
		// created only when a canvas was obtained, so without one the stored icons hold no views
		// to animate.
		dots_holder.removeAllViews()
		icons.forEach { item ->
			if(canvas != null) {
				item.dots.forEach { dot ->
					val icon = View(activity).apply {
						this.backgroundDrawable = ContextCompat.getDrawable(activity, R.drawable.cirle)
					}
					val size = activity.convertDpToPixel(5f)
					val rlP = RelativeLayout.LayoutParams(size, size)
					rlP.topMargin = dot.y.toInt() - (size / 2)
					rlP.leftMargin = dot.x.toInt() - (size / 2)

					icon.layoutParams = rlP
					// The view is kept on the point so updateIcons can scale it later.
					dot.view = icon

					dots_holder.addView(icon)
				}
			}
		}

		if (canvas != null) view.unlockCanvasAndPost(canvas)
	}

	/**
	 * The animator is started as soon as it is built. It scales to size and then plays back once,
	 * so the view returns to its start after twice the duration.
	 */
	fun anim(view: View, direction: String, size: Float, speed: Long, delay: Long): ObjectAnimator = ObjectAnimator.ofFloat(view, direction, size).apply {
		repeatMode = ValueAnimator.REVERSE
		repeatCount = 1
		startDelay = delay
	}.also {it.setDuration(speed).start()}

	fun updateIcons() {
		// When every index has been used, a new round begins with all icons available again.
		if (next.isEmpty()) next = (0 until icons.size).map { it }

		val random_index = next[Random().nextInt(next.size)]

		// drop the picked index
		val destination = mutableListOf<Int>()
		for (s in next) if (s != random_index) destination.add(s) // take all next elements that do not match the index
		next = destination

		// remember which elements are on lock that they will not be picked (will break animation when done too fast again)
		if (!locks.contains(random_index)) {
			locks.add(random_index)

			icons.getOrNull(random_index)?.also { row ->
				val speed = 200L
				val size = 2f
				val delay_modif = (speed / 2)
				val delay_shift = (speed / 4)
				// Reversed so the outermost dot pulses first. The delays are i·100+50 ms, so the
				// pulse travels inward.
				row.dots.reversed().forEachIndexed { i, point ->
					point.view?.also { view ->
						 AnimatorSet().apply {
							val delay = ( (i * delay_modif) + delay_shift)
							play(anim(view, "scaleX", size, speed, delay)).with(anim(view, "scaleY", size, speed, delay))
						}
					}
				}

				// The lock is released after 6·100 = 600 ms. A Handler made with no arguments
				// needs the calling thread to have a Looper, such as the main thread.
				Handler().postDelayed({ locks.remove(random_index) }, ((row.dots.size * delay_modif)))
			}
		}
	}

	fun pythagoras(a: Double, b: Double) = sqrt(a.pow(2.0) + b.pow(2.0))
	/**
	 * This moves the shared bitmap drawable itself and returns the same instance. The half size is
	 * truncated to an int before it is added.
	 */
	fun drawIcon(pos: Point, size: Float, d: BitmapDrawable): Drawable {
		d.setBounds(
				((pos.x - (size / 2).toInt()).toInt()),
				((pos.y - (size / 2).toInt()).toInt()),
				((pos.x + (size / 2).toInt()).toInt()),
				((pos.y + (size / 2).toInt()).toInt())
		) // position the icon
		return d
	}

	data class Point(val x: Float, val y: Float, var view:View? = null)
	data class Icons(val item: BitmapDrawable, val point: Point, val dots:List<Point>)
	/**
	 * Converts an angle in radians and a distance into a point around the centre.
	 */
	fun calculatePoint(center: Point, distance: Double, turn: Double): Point {
		val x = cos(turn) * distance
		val y = sin(turn) * distance
		return Point((center.x + x).toFloat(), (center.y + y).toFloat())
	}
}
