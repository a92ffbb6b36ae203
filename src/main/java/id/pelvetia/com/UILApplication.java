package id.pelvetia.com;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Holds the app-wide state the screens read: the configuration with the language chosen in the
 * settings ("_language"), and whether images are loaded ("_load_all_images").
 */
public class UILApplication extends Application {
	private static UILApplication instance;
	private Configuration configuration;

	public static UILApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applyLanguage();
	}

	/**
	 * Builds the configuration from the saved language and applies it to the application's
	 * resources. Screens apply it to their own context and compare its language to rebuild.
	 */
	public void applyLanguage() {
		String language = getSharedPreferences("_Pelvetia", MODE_PRIVATE).getString("_language",
				Locale.getDefault().getLanguage());
		configuration = new Configuration(getResources().getConfiguration());
		configuration.locale = new Locale(language);
		Locale.setDefault(configuration.locale);
		getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public boolean isLoadAllImages() {
		return getSharedPreferences("_Pelvetia", MODE_PRIVATE).getBoolean("_load_all_images", true);
	}
}
