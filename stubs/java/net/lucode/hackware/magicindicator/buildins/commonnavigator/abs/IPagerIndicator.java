// Stand-in for MagicIndicator's IPagerIndicator: the mark the navigator draws under the titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {

    /**
     * Where the titles are, one entry per title: {left, right, textLeft, textRight} in the
     * indicator's own coordinates.
     */
    void onTitlePositions(int[][] positions);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
