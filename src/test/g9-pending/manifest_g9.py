# Adds the G9 components to src/main/AndroidManifest.xml (run once their classes compile).
import re, sys
p = 'src/main/AndroidManifest.xml'
s = open(p).read()
perms = ['android.permission.READ_PHONE_STATE']
for perm in perms:
    tag = '<uses-permission android:name="%s"/>' % perm
    if tag not in s:
        s = s.replace('<uses-permission android:name="android.permission.INTERNET"/>',
                      '<uses-permission android:name="android.permission.INTERNET"/>\n  ' + tag, 1)
if 'android:name=".MainAndroidApplicationInstance"' not in s:
    s = s.replace('<application ', '<application android:name=".MainAndroidApplicationInstance" ', 1)
block = '''
    <!-- UI start (g9): androidx.startup runs the logging, engine (commons) and UI initializers before the application -->
    <provider android:name="androidx.startup.InitializationProvider" android:authorities="com.welsavel.igniteui.androidx-startup" android:exported="false">
      <meta-data android:name="com.welsavel.igniteui.startup.IgniteLoggingInitializer" android:value="androidx.startup"/>
      <meta-data android:name="com.welsavel.igniteui.startup.IgniteCommonsInitializer" android:value="androidx.startup"/>
      <meta-data android:name="com.welsavel.igniteui.startup.IgniteUiInitializer" android:value="androidx.startup"/>
    </provider>
    <!-- The launcher loading screen and the after-wizard screen are home screens switched on only during the setup flows -->
    <activity android:name=".activity.IgniteLauncherLoadingActivity" android:enabled="false" android:exported="true" android:excludeFromRecents="true" android:launchMode="singleTask" android:theme="@style/Theme.AppCompat.Light.NoActionBar">
      <intent-filter>
        <action android:name="android.intent.action.MAIN"/>
        <category android:name="android.intent.category.HOME"/>
        <category android:name="android.intent.category.DEFAULT"/>
      </intent-filter>
    </activity>
    <activity android:name=".activity.AfterWizardActivity" android:enabled="false" android:exported="true" android:excludeFromRecents="true" android:launchMode="singleTask" android:theme="@style/Theme.AppCompat.Light.NoActionBar">
      <intent-filter>
        <action android:name="android.intent.action.MAIN"/>
        <category android:name="android.intent.category.HOME"/>
        <category android:name="android.intent.category.DEFAULT"/>
      </intent-filter>
    </activity>
    <activity android:name=".MainActivity" android:exported="false" android:theme="@style/Theme.AppCompat.Light.NoActionBar"/>
    <activity android:name=".activity.OptOutDialogHolderActivity" android:exported="false" android:excludeFromRecents="true" android:theme="@style/Theme.Ignite.Transparent"/>
    <activity android:name=".activity.PrivacyPolicyActivity" android:exported="false" android:theme="@style/Theme.AppCompat.Light.NoActionBar"/>
    <activity android:name=".activity.AppSettingsActivity" android:exported="false"/>
    <activity android:name=".activity.IntervalWizardOptOutActivity" android:exported="false" android:excludeFromRecents="true" android:theme="@style/Theme.Ignite.Transparent"/>
'''
if 'androidx.startup.InitializationProvider' not in s:
    s = s.replace('  </application>', block + '  </application>', 1)
open(p, 'w').write(s)
