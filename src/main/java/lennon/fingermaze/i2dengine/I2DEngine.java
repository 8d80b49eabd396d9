package lennon.fingermaze.i2dengine;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
* Main engine class. Exemplary usage:
* I2DEngine engine = new I2DEngine(callerActivity, 
*                                  new I2DEngine.EngineParameters(scale, height, width, isUIScale, fileSystem));
*/
public class I2DEngine {
	/**
	 * Scale factors start at 1.0, so a NO_SCALE engine, or one not yet adjusted, maps image and
	 * input one to one.
	 */
	private Activity context = null;
	protected EngineParameters parameters = null;
	protected float scaleImageXfactor = 1.0f;
	protected float scaleImageYfactor = 1.0f;
	protected float scaleInputXfactor = 1.0f;
	protected float scaleInputYfactor = 1.0f;
	
	/**
	* Represents map scales.
	* NO_SCALE: Engine does not prepare anything, all is done manually.
	* FIT_TO_SCREEN: Engine fits map size into screen size in the most possible way. Could change map proportion.
	* FIT_TO_SCREEN_WITH_PROPORTION: Engine scales map in the way to preserve proportion.
	* FIT_TO_MAP: Screen is scaled to fit map size.
	*/
	public enum MapScale { NO_SCALE, FIT_TO_SCREEN, FIT_TO_SCREEN_WITH_PROPORTION, FIT_TO_MAP}
	
	/**
	* EngineParameters - set of parameters used in I2DEngine creation.
	*/
	public static class EngineParameters {
		private FileSystem fileSystem = null;
		private MapScale scale = null;
		private boolean scaleUI = false;
		private int heightAsDefault;
		private int widthAsDefault;
		
		/**
		* Creates new EngineParameters object.
		* -height and -width as default should always be the initial, fixed map resolution.
		*  i2dengine uses it to handle with different screen resolutions.
		*
		*  Map resolution example: 800 x 480
		*/
		public EngineParameters(MapScale scale, int heightAsDefault, int widthAsDefault, boolean scaleUi, FileSystem fileSystem) {
			this.scale = scale;
			this.scaleUI = scaleUi;
			this.heightAsDefault = heightAsDefault;
			this.widthAsDefault = widthAsDefault;
			this.fileSystem = fileSystem;
		}
		
		/**
		* Gets FileSystem component that is used by i2deng to load files.
		*/
		public FileSystem getFileSystem() { return this.fileSystem; }
		
		/**
		* Gets height set as default, Y dimension of map size.
		*/
		public int getHeightAsDefault() { return this.heightAsDefault; }
		/**
		* Gets width set as default, X dimension of map size.
		*/ 
		public int getWidthAsDefault() { return this.widthAsDefault; }
		
		/**
		* Gets MapScale type that is handled by i2deng.
		*/
		public MapScale getScale() { return this.scale; }
		
		public boolean isUIScale() { return this.scaleUI; }
	}
	
	/**
	* Creates engine with specified creation context (context from the caller Activity) and parameter pack.
	*/
	public I2DEngine(Activity context, EngineParameters parameters) {
		this.parameters = parameters;
		this.context = context;	
	}
	
	/**
	* Checks is in this engine scale mode, map scaling is required.
	*/
	protected boolean isMapRequired() {
		// Only the FIT_TO_SCREEN modes depend on the real map size. FIT_TO_MAP and NO_SCALE can be
		// computed before any map exists.
		return  (parameters.getScale() == MapScale.FIT_TO_SCREEN || parameters.getScale() == MapScale.FIT_TO_SCREEN_WITH_PROPORTION);
	}
	
	/**
	* Creates user interface.
	* If map has to be used, than method should be used after map loading.
	* Otherwise, anytime.
	*/
	public CUIManager createUIManager() {
		// In a map-dependent mode the factors are left as they are here. They change only when
		// adjustToScreen is called with the real map size.
		if(!isMapRequired()){
			// no map needed for this scale mode, compute scaling now
			adjustToScreen(0, 0);
		}
		return new CUIManager(this, context, this.parameters.fileSystem);
	}
	
	/**
	* Creates scene manager.
	* If map has to be used, than method should be used after map loading.
	* Otherwise, anytime.
	*/
	public CSceneManager createSceneManager() {
		if(!isMapRequired()){
			// no map needed for this scale mode, compute scaling now
			adjustToScreen(0, 0);
		}
		return new CSceneManager(this, this.context, this.parameters.fileSystem);
	}
	
	/**
	* Creates sound manager.
	*/
	public SoundsManager createSoundManager(int maxStreams) {
		return new SoundsManager(maxStreams, context);
	}	
	
	/**
	* Sets a new scale mode and, if it needs no map, adjusts scaling to the screen at once.
	* @param scale - new map scale mode.
	*/
	public void adjustToScreen(MapScale scale) {
		// This writes into the shared parameters object, so anyone holding that object sees the
		// new mode.
		parameters.scale = scale;
		if(!isMapRequired()) adjustToScreen(0, 0);
	}
	
	/**
	* Calculates image and input scaling factors from screen and map size.
	*/
	protected void adjustToScreen(int mapHeight, int mapWidth) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
 
		switch(this.parameters.getScale()) {
			case FIT_TO_SCREEN_WITH_PROPORTION: {
				// Factors change only when the screen exceeds the map in some dimension. Otherwise
				// the previous values are kept.
				if((metrics.widthPixels > mapWidth) || (metrics.heightPixels > mapHeight)) {
				
					// examine cases - width or height factor
					float scaleX = ((float) metrics.widthPixels) / mapWidth;
					float scaleY = ((float) metrics.heightPixels) / mapHeight;
					// Both axes get the larger ratio. For a 1280x720 screen and an 800x480 map,
					// scaleX is 1.6 and scaleY 1.5, so both image factors are 1.6 and both input
					// factors 0.625. Height then becomes 480 x 1.6 = 768.
					if (scaleX > scaleY) {
						// scale width
						scaleImageXfactor = scaleX;
						scaleImageYfactor = scaleX;
						scaleInputXfactor = ((float) mapWidth) / metrics.widthPixels;
						scaleInputYfactor = ((float) mapWidth) / metrics.widthPixels;
					}
					else {
						// scale height
						scaleImageXfactor = scaleY;
						scaleImageYfactor = scaleY;
						scaleInputXfactor = ((float) mapHeight) / metrics.heightPixels;
						scaleInputYfactor = ((float) mapHeight) / metrics.heightPixels;
					}
				
				}
				break;
			}
			case FIT_TO_SCREEN: {
				// Each axis is decided separately. A screen larger than the map scales from the
				// map size, otherwise from the default resolution, so the proportion may change.
				if((metrics.widthPixels > mapWidth)) {					
					scaleImageXfactor = ((float) metrics.widthPixels) / mapWidth;
					scaleInputXfactor = ((float) mapWidth) / metrics.widthPixels;
				}
				else {
					scaleImageXfactor = ((float) metrics.widthPixels) / this.parameters.getWidthAsDefault();
					scaleInputXfactor = ((float) this.parameters.getWidthAsDefault()) / metrics.widthPixels;
				}
					
				if((metrics.heightPixels > mapHeight)) {
					scaleImageYfactor = ((float) metrics.heightPixels) / mapHeight;
					scaleInputYfactor = ((float) mapHeight) / metrics.heightPixels;
				}
				else {
					scaleImageYfactor = ((float) metrics.heightPixels) / this.parameters.getHeightAsDefault();
					scaleInputYfactor = ((float) this.parameters.getHeightAsDefault()) / metrics.heightPixels;
				}
				break;
			}
			case FIT_TO_MAP: {
				// Map size is ignored here. The default resolution is stretched to the screen on
				// each axis.
				scaleImageXfactor = ((float) metrics.widthPixels) / this.parameters.getWidthAsDefault();
				scaleImageYfactor = ((float) metrics.heightPixels) / this.parameters.getHeightAsDefault();
				scaleInputXfactor = ((float) this.parameters.getWidthAsDefault()) / metrics.widthPixels;
				scaleInputYfactor = ((float) this.parameters.getHeightAsDefault()) / metrics.heightPixels;
				break;
			}
			// NO_SCALE leaves all four factors untouched.
			case NO_SCALE: break;
			default: break;
		}
	}
	
	/**
	* Gets the MapScale engine property.
	*/
	public MapScale getMapScale() { return parameters.scale; }
	
	/**
	* Gets scaleImageXfactor when calculated.
	*/
	public float getScaleImageXfactor() { return scaleImageXfactor; }
	
	/**
	* Gets scaleImageYfactor when calculated.
	*/
	public float getScaleImageYfactor() { return scaleImageYfactor; }
	
	/**
	* Gets scaleInputXfactor when calculated.
	*/
	public float getScaleInputXfactor() { return scaleInputXfactor; }
	
	/**
	* Gets scaleInputYfactor when calculated.
	*/
	public float getScaleInputYfactor() { return scaleInputYfactor; }
}
