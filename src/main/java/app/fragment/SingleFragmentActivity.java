/*
 * Hosts a single fragment, created by the subclass, in the fragment container of an overridable
 * layout.
 */
package app.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.R;

public abstract class SingleFragmentActivity extends AppCompatActivity
{
	protected int getLayoutResId()
	{
		return R.layout.activity_fragment;
	}
	
	protected abstract Fragment createFragment();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the fragment, so it is found here and a
		// second copy is not added.
		Fragment fragment = fm.findFragmentById(R.id.fragment_container);
		
		if (fragment == null) {
			fragment = createFragment();
			fm.beginTransaction()
				.add(R.id.fragment_container, fragment)
				.commit();
		}
	}
}
