package com.qualetra.sdk.incubationplugin;

import android.app.Application;

import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.IFlareSDKOptionalPlugin;

import java.util.Map;

/**
 * Optional plugin: loads when enabled in config and does nothing more.
 */
public class IncubationPlugin extends FlareSDKPlugin implements IFlareSDKOptionalPlugin {
    public IncubationPlugin(Application application) {
        super(application);
    }

    @Override
    public boolean initialize(Map<String, Object> pluginConfig) {
        return true;
    }
}
