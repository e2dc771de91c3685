/*
 * Sends a back press to the certification fragment's activity when run, leaving the outcome to the
 * activity's back handling.
 */
package jp.co.ixvano.ebook.fragments;

class CertificationBackRunnable implements Runnable
{
	final CertificationFragment certificationFragment;

	CertificationBackRunnable(CertificationFragment certificationFragment)
	{
		this.certificationFragment = certificationFragment;
	}

	public void run()
	{
		certificationFragment.getActivity().onBackPressed();
	}
}
