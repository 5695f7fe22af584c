package engine;

import com.huawei.AudioDeviceAndroidService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * Stand-in for the audio device layer of the native engine (HME-Audio-v6): a Robolectric shadow
 * of AudioDeviceAndroidService whose native setAndroidObjects has nothing to hand the class to.
 */
@Implements(AudioDeviceAndroidService.class)
public class ShadowAudioDeviceAndroidService extends ShadowService {
    @Implementation
    protected void setAndroidObjects(String className) {
    }
}
