package b.a;

public class a
{
	static
	{
		// Loads the native library once, when the class is first initialized. Without it, both
		// native calls fail at runtime.
		System.loadLibrary("lib-superplacas");
	}

	/**
	 * An native method that is implemented by the 'lib-superplacas' native library, which is packaged with this application.
	 */
	public native String b(String plate);

	/**
	 * An native method that is implemented by the 'lib-superplacas' native library, which is packaged with this application.
	 */
	public native String getVersion();
}
