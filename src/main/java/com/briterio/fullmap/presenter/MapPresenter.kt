/*
 * Shows points of interest and live friend positions on a map view and decides where the camera
 * goes. Categories are read once at construction. Once onMapReady runs, POIs are converted to
 * MapPoi on a background task, and each one is drawn as soon as it is built, as a ground overlay,
 * a marker and/or a polygon depending on its category. Images come from a per-POI cache file or
 * from Picasso. Camera focus happens only in tryToFocus, which does nothing before onMapReady and
 * is retried on view attach and on setPoiId. Friend markers come from a FriendService stream, are
 * debounced, and are replaced as a whole on each emission.
 */
package com.briterio.fullmap.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.SparseArray
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.getBitmap
import co.selrania.android.media.graphics.ResourceUtils
import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.MSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.MSMarkerOptions
import co.selrania.android.orm.type.ImageSet
import co.selrania.android.serviceprovider.core.ServiceProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.model.service.FriendService
import com.briterio.base.model.service.LiveFriend
import com.briterio.base.presenter.Presenter
import com.briterio.fullmap.R
import com.briterio.fullmap.model.pojo.MapOptions
import com.briterio.fullmap.model.provider.MapOptionsProvider
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.database.entity.Poi
import com.briterio.pois.model.provider.PoiDataProvider
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.PolyUtil
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Vector
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.MainThreadSubscription
import rx.android.schedulers.AndroidSchedulers

class MapPresenter(context: Context) : Presenter<IMapView>() {

	private val poiDataProvider: PoiDataProvider = DataProviders.from(context).get(PoiDataProvider::class.java)
	/**
	 * Keyed by fixed_id, while MapPoi.from looks categories up by the parsed category_id, so the
	 * two numbering schemes must match or every POI is dropped.
	 */
	private val categories: SparseArray<Category> = SparseArray()

	/**
	 * Picasso keeps only a weak reference to a Target, so each in-flight target is held here until
	 * it reports a load or a failure.
	 */
	internal val picassoTargetList = ArrayList<Target>()
	private val handler: Handler = Handler(Looper.getMainLooper())

	/**
	 * Set by onMapReady and never reset in this class; until then tryToFocus returns without doing
	 * anything.
	 */
	private var isMapReady: Boolean = false
	/**
	 * Stays null until the background conversion finishes, so clicks before then always fall
	 * through to deselection.
	 */
	private var pois: List<MapPoi>? = null

	/**
	 * A pending POI to zoom to; tryToFocus consumes it and then clears it.
	 */
	private var focusPoi: MapPoi? = null

	private val friendMarkers: MutableMap<String, IMSMarker> = mutableMapOf()

	private var friendSubscription: Subscription? = null
	private var friendList: List<LiveFriend> = emptyList()

	/**
	 * Read and cleared on the next friend emission, whether or not a matching friend is found.
	 */
	private var selectedFriendName: String? = null

	/**
	 * Keyed by friend name. An entry with only a target means an avatar load is in progress, and
	 * an entry with a bitmap means the rendered marker is ready.
	 */
	internal val friendLoaderMap: MutableMap<String, AvatarLoader> = mutableMapOf()

	/**
	 * Cleared after the first focus that has no pending POI, so both the bounds limit and the
	 * configured zoom apply only until then.
	 */
	private var mapOptions: MapOptions? = null

	init {
		// Runs synchronously on the constructing thread.
		this.poiDataProvider
				.allCategories
				.forEach {
					this.categories.put(it.fixed_id, it)
				}

		this.mapOptions = DataProviders.from(context).get(MapOptionsProvider::class.java)!!.mapOptions
	}

	fun isMapReady(): Boolean = this.isMapReady

	override fun onViewAttached(view: IMapView) {
		super.onViewAttached(view)

		this.tryToFocus()
	}

	override fun onViewDetached() {
		super.onViewDetached()
	}

	fun setPoiId(id: Int) {
		// -1 means no POI to focus.
		if (id == -1) return

		// An unknown id, or a POI whose category is missing, leaves focusPoi null and cancels any
		// earlier pending focus.
		this.focusPoi = MapPoi.from(this.poiDataProvider.find(id.toString()), this.categories)

		this.tryToFocus()
	}

	fun setFriendId(friendName: String?) {
		this.selectedFriendName = friendName
	}

	@SuppressLint("StaticFieldLeak")
	fun onMapReady(showMarkers: Boolean = true) {
		// Set before the delayed post below so that the retried tryToFocus passes its readiness
		// check.
		this.isMapReady = true

		Handler(Looper.getMainLooper()).postDelayed({ tryToFocus() }, 500L)

		// publishProgress hands each converted POI to the main thread, so markers appear one by
		// one instead of all at the end.
		object : AsyncTask<Void, MapPoi, List<MapPoi>>() {
			private var mView: IMapView? = null

			override fun onPreExecute() {
				super.onPreExecute()

				// The view is captured on the main thread at start. If none was attached then, no
				// progress is drawn, but the finished list is still stored for click handling.
				this.mView = getView()
			}

			override fun doInBackground(vararg params: Void): List<MapPoi> {
				return this@MapPresenter.poiDataProvider
						.poisForMap
						.let { list ->
							Vector<MapPoi>(list.size)
									.apply {
										list.forEach {
											val mapPoi = MapPoi.from(it, this@MapPresenter.categories)
											// POIs without a known category are skipped entirely,
											// both for drawing and for clicks.
											if (mapPoi != null) {
												this.add(mapPoi)
												publishProgress(mapPoi)
											}
										}
									}
						}
			}

			override fun onProgressUpdate(vararg data: MapPoi) {
				super.onProgressUpdate(*data)

				for (poi in data) {
					if (this.mView == null) break

					this@MapPresenter.addPoi(poi, showMarkers)
				}
			}

			override fun onPostExecute(data: List<MapPoi>?) {
				// The list is assigned only after every POI has been converted.
				this@MapPresenter.pois = data

				this.mView = null
			}

			override fun onCancelled() {
				super.onCancelled()

				this.mView = null
			}

			override fun onCancelled(mapPois: List<MapPoi>?) {
				super.onCancelled(mapPois)

				this.mView = null
			}
		}.execute()
	}

	private fun addPoi(poi: MapPoi, drawMarker: Boolean = true) {
		// An empty image set is treated the same as having no overlay.
		val overlayImageSet = poi.poi
				.overlay_image
				.let { if (it == null || it.size <= 0) null else it }

		when {
			// A POI with an overlay image is drawn only as a ground overlay, with no marker or
			// polygon.
			overlayImageSet != null -> loadImage(poi.poi, "overlay", overlayImageSet, { bitmap ->
				val options = MSGroundOverlayOptions.create()
				options.image(MSBitmapDescriptor.MSBitmapDescriptorFactory.fromBitmap(bitmap))
				// category is non-null for any MapPoi made by from, because from returns null
				// otherwise.
				options.zIndex(poi.category!!.zIndex.toFloat())
				// The overlay is stretched over the bounding rectangle of all the POI's
				// coordinates.
				options.positionFromBounds(MSLatLngBounds
						.builder()
						.also { builder ->
							poi.coordinates?.forEach { builder.include(it) }
						}
						.build())
				getView()?.addGroundOverlay(options)
			})

			else -> {
				// A marker needs all three conditions: markers are requested, the category shows
				// them, and a centre point exists.
				if (drawMarker && poi.category?.show_marker == true && poi.polygonCenterPoint != null) {
					buildMarkerOptions(poi) {
						if (it == null) return@buildMarkerOptions

						getView()?.addMarker(it)
					}
				}
				if (poi.category?.show_polygon == true) {
					getView()?.addPolygon(poi)
				}
			}
		}
	}

	/**
	 * The callback may run later, after an image load, or at once. It never runs if there is no
	 * view or context, or if the image fails to load.
	 */
	private fun buildMarkerOptions(poi: MapPoi, callback: (IMSMarkerOptions?) -> Unit) {
		val view = getView() ?: return
		val context = view.context ?: return

		MSMarkerOptions
				.create()
				.also { options ->
					options.snippet(poi.poi.id.toString())
					options.position(poi.polygonCenterPoint!!)

					val imageSet = poi.poi.marker_image
					when {
						imageSet != null -> loadImage(poi.poi, "marker", imageSet, { bitmap ->
							options.icon(MSBitmapDescriptor.MSBitmapDescriptorFactory.fromBitmap(bitmap))
							// Only custom images are centred on the point; resource and default
							// markers keep their default anchor.
							options.anchor(0.5f, 0.5f)
							callback(options)
						})

						else -> {
							// Looks for a drawable named after the category's fixed_id; 0 means no
							// such resource exists.
							val drawableId = ResourceUtils.getDrawableId(context, "img_marker_${poi.category?.fixed_id}")
							when (drawableId) {
								0 -> {
									val hsv = FloatArray(3)
									// Only the hue is used. For example, pure green 0xFF00FF00
									// gives hsv[0] = 120, which produces a green default pin.
									Color.colorToHSV(poi.color, hsv)

									options.icon(MSBitmapDescriptor.MSBitmapDescriptorFactory.defaultMarker(hsv[0]))
								}

								else -> options.icon(MSBitmapDescriptor.MSBitmapDescriptorFactory.fromResource(drawableId))
							}

							callback(options)
						}
					}
				}
	}

	@SuppressLint("StaticFieldLeak")
	private fun loadImage(poi: Poi, fileType: String, set: ImageSet, callback: (Bitmap) -> Unit) {
		val view = getView() ?: return
		val context = view.context ?: return

		// The cache file depends on both the POI and fileType, so a POI's marker and overlay
		// images are cached separately. A null file means the image is always fetched over the
		// network.
		val cacheFile = poi.getCacheFile(context, fileType)

		val target: Target = object : Target {
			override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
			}

			override fun onBitmapFailed(errorDrawable: Drawable?) {
				// On failure the callback never runs, so that marker or overlay is simply not
				// drawn.
				this@MapPresenter.picassoTargetList.remove(this)
			}

			override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
				this@MapPresenter.picassoTargetList.remove(this)

				// The image is delivered before it is written to disk, so drawing does not wait on
				// the write.
				callback(bitmap)

				// Written only if the file does not already exist, so images replayed from the
				// cache are not written again.
				if (cacheFile != null && !cacheFile.exists()) {
					var stream: FileOutputStream? = null
					try {
						// Cache the bitmap for next time
						stream = FileOutputStream(cacheFile)
						// The quality value has no effect for lossless PNG.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

					} catch (e: Exception) {
					} finally {
						try {
							stream?.close()
						} catch (e: IOException) {
						}
					}
				}
			}
		}

		// Registered before any load starts, so the target is already held when Picasso's
		// asynchronous callback fires.
		this.picassoTargetList.add(target)

		when {
			cacheFile != null && cacheFile.exists() -> {
				// Decoding the cached file runs off the main thread; the result is handed to the
				// same target as a network load would be.
				object : AsyncTask<File, Void, Bitmap?>() {
					override fun doInBackground(vararg params: File): Bitmap? {
						return BitmapFactory.decodeFile(params[0].absolutePath)
					}

					override fun onPostExecute(bitmap: Bitmap?) {
						when {
							bitmap != null -> target.onBitmapLoaded(bitmap, Picasso.LoadedFrom.DISK)

							else -> {
								// If the cache file cannot be decoded, the image falls back to a
								// network load.
								val url = set.getUrl(context, -1)

								Picasso
										.with(context)
										.load(url)
										.into(target)
							}
						}
					}
				}.execute(cacheFile)
			}

			else -> {
				val url = set.getUrl(context, -1)

				Picasso
						.with(context)
						.load(url)
						.into(target)
			}
		}
	}

	/**
	 * Returns the first clickable POI whose polygon contains the tap. When polygons overlap, list
	 * order decides the winner. With geodesic false, polygon edges are treated as rhumb lines.
	 */
	fun onMapClick(latLng: LatLng) {
		val poi = this.pois
				?.firstOrNull {
					(it.category?.clickable == true) && PolyUtil.containsLocation(latLng, it.coordinates?.map { it.asGms }, false)
				}

		when {
			poi != null -> onSelectPoi(poi, true)
			else -> onDeselectPoi()
		}
	}

	/**
	 * The id is matched against POI ids first and then against friend names, which are the friend
	 * markers' snippets. A friend whose name equals a POI id resolves to the POI.
	 */
	fun onMarkerClick(id: String) {
		val poi = this.pois
				?.firstOrNull { it.category?.show_marker == true && id == it.poi.id.toString() }
		when {
			poi != null -> onSelectPoi(poi, true)
			else -> {
				val friend = this.friendList.firstOrNull { it.name == id }
				when (friend) {
					// check friend
					null -> onDeselectPoi()
					else -> this.getView()?.selectFriend(friend, true)
				}
			}
		}
	}

	private fun tryToFocus() {
		if (this.isMapReady) {
			// start by limiting bounds if necessary
			val limit = this.getView()?.context?.resources?.getString(R.string.limitMapToBounds) == "true"
			if (limit) {
				this.mapOptions?.let { config ->
					if (config.bounding_box?.topLeft != null && config.bounding_box?.bottomRight != null) {
						val bounds = MSLatLngBounds.Builder()
								.include(MSLatLng(config.bounding_box!!.topLeft!!.lat, config.bounding_box!!.topLeft!!.lon))
								.include(MSLatLng(config.bounding_box!!.bottomRight!!.lat, config.bounding_box!!.bottomRight!!.lon))
								.build()

						this.getView()?.limitMap(bounds)
					}
				}
			}

			// first try to zoom in the focus poi
			this.focusPoi?.let { poi ->
				// zoom in on POI
				val bounds = poi.let {
					// Each coordinate is widened by 0.0001 degrees on every side. A single point
					// at (10, 20) becomes a box from (9.9999, 19.9999) to (10.0001, 20.0001), so
					// even a one-point POI gives an area to zoom to.
					MSLatLngBounds.Builder()
							.also { builder ->
								poi.poi.coordinatesList?.forEach {
									// widen the bounds slightly around each coordinate
									builder.include(MSLatLng(it.latitude - 0.0001, it.longitude - 0.0001))
									builder.include(MSLatLng(it.latitude + 0.0001, it.longitude + 0.0001))
								}
							}
							.build()
				}
				this.getView()?.focusOn(bounds, true)

				// Draws the focused POI directly, even if the background load has not reached it
				// yet.
				this.addPoi(poi)

				this.onSelectPoi(poi, false)
			}

			// next zoom to proper region
			when (this.focusPoi) {
				null -> {
					// otherwise focus on the configured bounding box
					this.mapOptions?.let {
						if (it.bounding_box?.topLeft != null && it.bounding_box?.bottomRight != null) {
							val bounds = MSLatLngBounds.Builder()
									.include(MSLatLng(it.bounding_box!!.topLeft!!.lat, it.bounding_box!!.topLeft!!.lon))
									.include(MSLatLng(it.bounding_box!!.bottomRight!!.lat, it.bounding_box!!.bottomRight!!.lon))
									.build()

							this.getView()?.focusOn(bounds)
						}
					}
					this.mapOptions = null
				}
				else -> this.focusPoi = null
			}
		}
	}

	/**
	 * Selection waits for the marker options to be built, so nothing is selected when there is no
	 * view.
	 */
	private fun onSelectPoi(poi: MapPoi, animated: Boolean) {
		this.buildMarkerOptions(poi) {
			it?.also { options ->
				this.getView()?.selectPoi(poi, options, animated)
			}
		}
	}

	private fun onDeselectPoi() {
		this.getView()?.deselectPoi()
	}

	// region Friends
	fun startShowingFriendLocations() {
		// Live friend lists are turned into marker options, moved to the main thread, and then
		// replace all existing friend markers. If the service returns null, no subscription is
		// kept.
		this.friendSubscription = ServiceProvider
				.get(FriendService::class.java)
				.getLiveFriendsData()
				?.flatMap { this.friendToMarkerOptions(it) }
				?.observeOn(AndroidSchedulers.mainThread())
				?.subscribe(object : Subscriber<List<MarkerOptions>>() {
					override fun onNext(list: List<MarkerOptions>) {

						// All old friend markers are removed before the new ones are added, so
						// friends who disappear from the list disappear from the map.
						for (marker in this@MapPresenter.friendMarkers.entries) {
							marker.value.remove()
						}

						this@MapPresenter.friendMarkers.clear()

						list.forEach { marker ->
							this@MapPresenter.getView()?.let { view ->
								view.addMarker(MSMarkerOptions.create(marker))?.also {
									// Keyed by the snippet, which buildMarker sets to the friend's
									// name.
									this@MapPresenter.friendMarkers[it.snippet] = it
								}
							}
						}

						when (val selectedFriendName = this@MapPresenter.selectedFriendName) {
							null -> {}
							else -> {
								// The stored value is compared with the friend's id here, while
								// markers and clicks use the name.
								val friend = this@MapPresenter.friendList.firstOrNull { it.id == selectedFriendName }
								when (friend) {
									null -> {}
									else -> {
										this@MapPresenter.getView()?.selectFriend(friend, true)

										val location = friend.location
										// The view is padded by 0.00015 degrees around the friend,
										// slightly more than around a POI coordinate.
										val bounds = MSLatLngBounds.Builder()
												.include(MSLatLng(location.latitude - 0.00015, location.longitude - 0.00015))
												.include(MSLatLng(location.latitude + 0.00015, location.longitude + 0.00015))
												.build()

										this@MapPresenter.getView()?.focusOn(bounds, true, true)
									}
								}

							}
						}
						this@MapPresenter.selectedFriendName = null

					}

					override fun onCompleted() {
					}

					override fun onError(e: Throwable?) {
						e.toString()
					}
				})
	}

	private fun friendToMarkerOptions(liveFriends: List<LiveFriend>): Observable<List<MarkerOptions>> {
		// Without a view nothing is emitted. friendList is updated before the markers are built,
		// so marker clicks use the newest list.
		val context = this.getView()?.context?.applicationContext ?: return Observable.empty()
		this.friendList = liveFriends

		return Observable
				.create(Observable.OnSubscribe<List<MarkerOptions>> {
					// buildMarker emits once at once with default icons, then once more after each
					// avatar finishes loading. The debounce below keeps only the last list of a
					// burst that arrives within 500 ms.
					this.buildMarker(liveFriends, it)

					// Unsubscribing cancels pending avatar loads and empties the cache, so a later
					// subscription loads every avatar again.
					it.add(object : MainThreadSubscription() {
						override fun onUnsubscribe() {
							this@MapPresenter.friendLoaderMap.values.forEach {
								Picasso.with(context).cancelRequest(it.target)
							}
							this@MapPresenter.friendLoaderMap.clear()
						}
					})
				})
				.debounce(500, TimeUnit.MILLISECONDS)
	}

	internal fun buildMarker(liveFriends: List<LiveFriend>, subscriber: Subscriber<in List<MarkerOptions>>) {
		val view = this.getView() ?: return
		val context = view.context ?: return
		val applicationContext = context.applicationContext ?: return

		val markers = liveFriends.map {
			MarkerOptions().apply {
				snippet(it.name)
				position(it.location)
				icon(BitmapDescriptorFactory.fromResource(R.drawable.img_marker_friend))

				// load each friend's avatar once, then reuse the rendered marker bitmap
				val avatarLoader = this@MapPresenter.friendLoaderMap[it.name]
				// Three cases: no entry starts a load and keeps the default icon; an entry with a
				// bitmap uses it; an entry with only a target keeps the default icon while it
				// waits.
				when {
					avatarLoader == null -> {
						val avatarTarget = object : Target {
							override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
							}

							override fun onBitmapFailed(errorDrawable: Drawable?) {
							}

							override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
								bitmap?.also { avatarBitmap ->
									val markerBitmap = applicationContext.resources.getBitmap(R.drawable.img_marker_friend)
									// The resource bitmap is copied as a mutable ARGB_8888 bitmap
									// so it can be drawn on.
									val resultBitmap = markerBitmap.copy(Bitmap.Config.ARGB_8888, true)
									val canvas = Canvas(resultBitmap)

									val avatarDrawable = RoundedBitmapDrawableFactory.create(applicationContext.resources, avatarBitmap)
									avatarDrawable.isCircular = true

									val paddingPx = ScreenUtils.dp2px(applicationContext, 2f).toInt()

									// The avatar leaves 2 dp at the left, top and right, and 12 dp
									// at the bottom. At 3 px per dp on a 120x150 marker, the
									// avatar fills (6, 6) to (114, 114), leaving the lower part of
									// the pin visible.
									avatarDrawable.bounds = Rect(paddingPx, paddingPx, markerBitmap.width - paddingPx, markerBitmap.height - paddingPx * 6)
									avatarDrawable.draw(canvas)

									// Replaces the loading entry with the finished bitmap, then
									// rebuilds and emits the whole list so this friend's marker
									// picks it up.
									this@MapPresenter.friendLoaderMap[it.name] = AvatarLoader(null, resultBitmap)

									this@MapPresenter.buildMarker(liveFriends, subscriber)
								}
							}
						}


						// The placeholder goes in before loading, so a rebuild in the meantime
						// does not start a second load for the same friend.
						this@MapPresenter.friendLoaderMap[it.name] = AvatarLoader(avatarTarget, null)

						// Picasso's into() must be called on the main thread, so the load is
						// posted to the main-looper handler.
						this@MapPresenter.handler.post {
							Picasso
									.with(applicationContext)
									.load(it.avatarUrl)
									.into(avatarTarget)
						}
					}
					avatarLoader.bitmap != null -> icon(BitmapDescriptorFactory.fromBitmap(avatarLoader.bitmap))
				}
			}
		}

		if (!subscriber.isUnsubscribed) {
			subscriber.onNext(markers)
		}
	}

	fun stopShowingFriendLocations() {
		// Unsubscribing runs the cleanup registered in friendToMarkerOptions. Friend markers
		// already on the map are not removed here.
		this.friendSubscription?.unsubscribe()
		this.friendSubscription = null
	}

	/**
	 * Holds the in-flight Picasso target or the finished marker bitmap for one friend.
	 */
	data class AvatarLoader(val target: Target? = null, val bitmap: Bitmap? = null)
	// endregion

	class MapPoi {

		companion object {
			/**
			 * Returns null when the POI is null or its category is unknown. A non-numeric
			 * category_id throws NumberFormatException.
			 */
			fun from(poi: Poi?, categories: SparseArray<Category>): MapPoi? {
				if (poi == null) return null

				return MapPoi()
						.apply {
							this.poi = poi

							this.category = poi.category_id?.let { categories.get(Integer.parseInt(it, 10)) }
							// Because apply is inline, this return leaves from itself with null,
							// not just the lambda.
							if (this.category == null) return null

							// Color.parseColor throws on a malformed colour string. A missing or
							// empty colour becomes 0, which is transparent black.
							this.color = this.category?.color?.takeIf { it.isNotEmpty() }?.let { Color.parseColor(it) } ?: 0
							// Without its own stroke colour, a category's outline uses the fill
							// colour.
							if (!TextUtils.isEmpty(this.category!!.strokeColor)) {
								this.strokeColor = this.category!!.strokeColor
										.let { Color.parseColor(it) }
							} else {
								this.strokeColor = this.color
							}

							// Entries that MSLatLng.create turns into null are dropped, and a null
							// list becomes an empty one.
							this.coordinates = poi.coordinatesList?.mapNotNull { MSLatLng.create(it) }
									?: Vector(0)
						}
			}
		}

		lateinit var poi: Poi
		var category: Category? = null
		var color: Int = 0
		var strokeColor: Int = 0
		var coordinates: List<MSLatLng>? = null

		/**
		 * Recomputed on each access as the centre of the coordinates' bounding box, not their
		 * average. For the triangle (0,0), (0,2), (2,0) this gives (1,1), not (0.67,0.67).
		 */
		val polygonCenterPoint: MSLatLng?
			get() = coordinates?.let {
				val bounds = MSLatLngBounds
						.Builder()
						.also { builder ->
							it.forEach {
								builder.include(it)
							}
						}
						.build()

				return@let bounds.center
			}
	}
}
