package br.com.ixbevik.mobitrainer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.ixbevik.mobitrainer.ui.FragmentClassSchedule;

/**
 * Adapter das abas da grade de aulas
 */
public class AdapterViewPagerClassSchedule extends FragmentStatePagerAdapter {

	/**
	 * Titles must hold at least NumbOfTabs entries, since getPageTitle indexes it directly for
	 * every position below the count.
	 */
	CharSequence[] Titles;
	int NumbOfTabs;

	/**
	 * Construtor
	 */
	public AdapterViewPagerClassSchedule(FragmentManager mFragmentManager, CharSequence mTitles[], int mNumbOfTabs) {
		super(mFragmentManager);
		this.Titles = mTitles;
		this.NumbOfTabs = mNumbOfTabs;
	}

	/**
	 * Metodo para instanciar uma Tab
	 *
	 * @return Fragment tab
	 */
	@Override
	public Fragment getItem(int posicao) {

		// Each tab gets a new fragment built from its position; the state adapter may destroy and
		// recreate it as the user pages.
		return FragmentClassSchedule.init(posicao);
	}

	/**
	 * Metodo para registrar o título de cada tab
	 */
	@Override
	public CharSequence getPageTitle(int posicao) {
		return Titles[posicao];
	}

	/**
	 * Metodo que registra o numero de tabs
	 */
	@Override
	public int getCount() {
		return NumbOfTabs;
	}
}
