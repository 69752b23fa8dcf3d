package com.calravo.mazelmatch;

// The app's activities hand themselves to WebUtils.updateLocale as this type.
public interface MazelMatchNavigator {
}
