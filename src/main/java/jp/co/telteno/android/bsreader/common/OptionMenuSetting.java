/*
 * Fills an Android options menu from a list of flags indexed by ResOptionMenu ordinal: each
 * nonzero flag adds an item whose id is that ordinal, with its string, its shortcut key and an
 * icon taken from the image holder's menu images at the same index.
 */
package jp.co.telteno.android.bsreader.common;

import android.view.Menu;

import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class OptionMenuSetting {

    BSCanvasImage m_BSImage;

    public OptionMenuSetting(BSCanvasImage mImage) {
        this.m_BSImage = null;
        this.m_BSImage = mImage;
    }

    /**
     * The icon array must be indexed by the same ordinal that is used as the item id.
     */
    private void addOptionmenuItem(Menu menu, int rMenu, String strmenu, char shortkey) {
        menu.add(Menu.NONE, rMenu, Menu.NONE, strmenu).setAlphabeticShortcut(shortkey)
                .setIcon(m_BSImage.m_OptionMenuImg[rMenu].getDrawable());
    }

    /**
     * nOptionMenuList needs at least one entry per ResOptionMenu value; items are added in enum
     * order.
     */
    private void addOptionmenu(Menu menu, int[] nOptionMenuList) {
        int ResOptionMenuLength = ResOptionMenu.values().length;
        ResOptionMenu[] ResOptionMenuList = ResOptionMenu.values();

        for (int i = 0; i < ResOptionMenuLength; i++) {
            if (nOptionMenuList[i] != 0) {
                int index = i;
                ResOptionMenu setRes = ResOptionMenuList[index];
                String menuString = ResourceString.getOptionMenuString(setRes);
                char shortcutKey = ResOptionMenuList[index].getShotCutKey();
                addOptionmenuItem(menu, i, menuString, shortcutKey);
            }
        }
    }

    public void setOptionmenu(Menu menu, int nOptionMenuList[]) {
        addOptionmenu(menu, nOptionMenuList);
    }

}
