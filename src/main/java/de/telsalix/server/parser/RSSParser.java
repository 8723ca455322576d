/*
 * Turns an RSS document string into an RSSFeed by attaching android.sax listeners to a tree of
 * element paths and then running one SAX pass that fires them. parse registers the channel-level
 * fields and the section elements, whose start listeners set mCurrentType. It then calls
 * applyRSSItemsListeners once for each of the seven sections and once for the channel itself, so
 * items are read the same way at either depth. Item listeners fill the shared mCurrentItem and
 * mCurrentMedia fields between an element's start and end tags, and the item end listener files
 * the item into the list that mCurrentType picks. Because this state lives in instance fields, one
 * parse must finish before another starts on the same instance.
 */
package de.telsalix.server.parser;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import de.telsalix.domain.Media;
import de.telsalix.domain.RSSFeed;
import de.telsalix.domain.RSSItem;

import org.xml.sax.SAXException;

public class RSSParser {

    /**
     * Local element names, matched by android.sax as exact paths from the root, so the same name
     * such as title fills a different field under channel, item, pro or contra.
     */
    private static final String ROOT = "rss";
    private static final String ROOT_CHANNEL = "channel";
    private static final String ROOT_CHANNEL_PUBDATE = "pubDate";
    private static final String ROOT_CHANNEL_TITLE = "title";
    private static final String ROOT_CHANNEL_BANNERTOP = "bannertop";
    private static final String ROOT_CHANNEL_BANNERBOTTOM = "bannerbottom";
    private static final String ROOT_CHANNEL_IMAGE = "image";

    private static final String ROOT_CHANNEL_ITEM = "item";
    private static final String ROOT_CHANNEL_ITEM_DESCRIPTION = "description";
    private static final String ROOT_CHANNEL_ITEM_DESCRIPTION_2 = "desc";
    private static final String ROOT_CHANNEL_ITEM_PUBDATE = "pubDate";
    private static final String ROOT_CHANNEL_ITEM_ID = "id";
    private static final String ROOT_CHANNEL_ITEM_TITLE = "title";
    private static final String ROOT_CHANNEL_ITEM_IMAGE = "image";
    private static final String ROOT_CHANNEL_ITEM_IMAGETEXT = "imagetext";
    private static final String ROOT_CHANNEL_ITEM_TYPE = "type";
    private static final String ROOT_CHANNEL_ITEM_ORDER = "order";
    private static final String ROOT_CHANNEL_ITEM_LABEL = "label";
    private static final String ROOT_CHANNEL_ITEM_URL = "url";
    private static final String ROOT_CHANNEL_ITEM_SHARE_URL = "shareurl";
    private static final String ROOT_CHANNEL_ITEM_CATEGORY = "rubrik";
    private static final String ROOT_CHANNEL_ITEM_CATEGORYID = "rubrikid";
    private static final String ROOT_CHANNEL_ITEM_LOGO = "logo";
    private static final String ROOT_CHANNEL_ITEM_PROCONTRA = "procontra";
    private static final String ROOT_CHANNEL_ITEM_PRO = "pro";
    private static final String ROOT_CHANNEL_ITEM_CONTRA = "contra";
    private static final String ROOT_CHANNEL_ITEM_IMAGES = "images";
    /**
     * file and text are shared by the image and video entries inside an images block.
     */
    private static final String ROOT_CHANNEL_ITEM_IMAGE_FILE = "file";
    private static final String ROOT_CHANNEL_ITEM_IMAGE_TEXT = "text";
    private static final String ROOT_CHANNEL_ITEM_VIDEO = "video";
    private static final String ROOT_CHANNEL_ITEM_TOPNEWS = "topnews";
    private static final String ROOT_CHANNEL_ITEM_NEWSLIST = "newslist";
    private static final String ROOT_CHANNEL_ITEM_CATEGORIES = "rubriknews";
    private static final String ROOT_CHANNEL_ITEM_FIVE_QUESSTIONS = "fuenffragen";
    private static final String ROOT_CHANNEL_ITEM_THEMES = "themen";
    private static final String ROOT_CHANNEL_ITEM_MOST_READ = "meistgelesen";

    private static final String TAG = RSSParser.class.getSimpleName();

    /**
     * Section the parser is currently inside; DEFAULT stands for items directly under channel,
     * which go to the feed's items list.
     */
    private enum TYPE {
        DEFAULT, TOPNEWS, NEWSLIST, FIVE_QUESTIONS, PROCONTRA, THEMES, MOST_READ, CATEGORIES;
    }

    /**
     * Item being filled, replaced on each item start tag; the item start listener always runs
     * before any listener nested inside that item can fire.
     */
    private RSSItem mCurrentItem;
    /**
     * Media entry being filled inside an images block; it is created when an image or video
     * element starts and appended to the current item when that element ends.
     */
    private Media mCurrentMedia;
    /**
     * Picks the list a finished item or a section logo goes to. Each parse starts at DEFAULT, then
     * only the section start listeners change it, so items directly under channel land in items
     * only until the first section element of that document starts.
     */
    private TYPE mCurrentType = TYPE.DEFAULT;

    /**
     * Returns the feed even when parsing fails part way: the SAXException is logged, and the feed
     * keeps whatever fields and items were filled before the error.
     */
    public RSSFeed parse(final String fileContent) {
        final RSSFeed currentFeed = new RSSFeed();
        // Reset so that a reused parser does not start in the section where the previous document
        // ended.
        mCurrentType = TYPE.DEFAULT;
        RootElement root = new RootElement(ROOT);
        Element channel = root.getChild(ROOT_CHANNEL);

        Element channelTitle = channel.getChild(ROOT_CHANNEL_TITLE);
        channelTitle.setEndTextElementListener(body -> currentFeed.title = body);
        Element channelBannerTop = channel.getChild(ROOT_CHANNEL_BANNERTOP);
        channelBannerTop.setEndTextElementListener(body -> currentFeed.bannerTop = body);
        Element channelBannerBottom = channel.getChild(ROOT_CHANNEL_BANNERBOTTOM);
        channelBannerBottom.setEndTextElementListener(body -> currentFeed.bannerBottom = body);
        Element channelPubDate = channel.getChild(ROOT_CHANNEL_PUBDATE);
        channelPubDate.setEndTextElementListener(body -> currentFeed.pubDate = body);
        // Only an image directly under channel sets the feed image; the item, pro and contra
        // images have their own paths below.
        Element channelImage = channel.getChild(ROOT_CHANNEL_IMAGE);
        channelImage.setEndTextElementListener(body -> currentFeed.image = body);

        // A section start only switches mCurrentType, and nothing switches it back at the
        // section's end tag, so, for example, an item directly under channel after a closed
        // topnews block is added to topnews.
        channel.getChild(ROOT_CHANNEL_ITEM_TOPNEWS).setStartElementListener(attributes -> mCurrentType = TYPE.TOPNEWS);
        channel.getChild(ROOT_CHANNEL_ITEM_NEWSLIST).setStartElementListener(attributes -> mCurrentType = TYPE.NEWSLIST);
        channel.getChild(ROOT_CHANNEL_ITEM_FIVE_QUESSTIONS).setStartElementListener(attributes -> mCurrentType = TYPE.FIVE_QUESTIONS);
        channel.getChild(ROOT_CHANNEL_ITEM_PROCONTRA).setStartElementListener(attributes -> mCurrentType = TYPE.PROCONTRA);
        channel.getChild(ROOT_CHANNEL_ITEM_THEMES).setStartElementListener(attributes -> mCurrentType = TYPE.THEMES);
        channel.getChild(ROOT_CHANNEL_ITEM_MOST_READ).setStartElementListener(attributes -> mCurrentType = TYPE.MOST_READ);
        channel.getChild(ROOT_CHANNEL_ITEM_CATEGORIES).setStartElementListener(attributes -> mCurrentType = TYPE.CATEGORIES);

        // getChild returns the existing Element for a name it has already been asked for, so these
        // listeners attach to the same section elements that were given start listeners above.
        applyRSSItemsListeners(channel.getChild(ROOT_CHANNEL_ITEM_TOPNEWS), currentFeed);
        applyRSSItemsListeners(channel.getChild(ROOT_CHANNEL_ITEM_NEWSLIST), currentFeed);
        applyRSSItemsListeners(channel.getChild(ROOT_CHANNEL_ITEM_FIVE_QUESSTIONS), currentFeed);
        applyRSSItemsListeners(channel.getChild(ROOT_CHANNEL_ITEM_PROCONTRA), currentFeed);
        applyRSSItemsListeners(channel.getChild(ROOT_CHANNEL_ITEM_THEMES), currentFeed);
        applyRSSItemsListeners(channel.getChild(ROOT_CHANNEL_ITEM_MOST_READ), currentFeed);
        applyRSSItemsListeners(channel.getChild(ROOT_CHANNEL_ITEM_CATEGORIES), currentFeed);

        // Registers the same item and logo paths directly under channel, for feeds that place
        // items outside any section.
        applyRSSItemsListeners(channel, currentFeed);

        try {
            Xml.parse(fileContent, root.getContentHandler());
        } catch (final SAXException e) {
            Log.e(TAG, "Exception occurred during RSS feed parsing. See stack trace...");
            e.printStackTrace();
        }

        return currentFeed;
    }

    /**
     * Registers, under the given parent (the channel or a section element), listeners for a
     * section logo and for item elements with their fields, pro and contra blocks and image
     * gallery. The closures read mCurrentType when they fire, not when they are registered, so the
     * target list is decided for each item at its end tag.
     */
    private void applyRSSItemsListeners(final Element channel, final RSSFeed currentFeed) {
        final Element logo = channel.getChild(ROOT_CHANNEL_ITEM_LOGO);
        logo.setEndTextElementListener(body -> {
            // Under DEFAULT no case matches, so a logo directly under channel before any section
            // starts is dropped.
            switch (mCurrentType) {
                case TOPNEWS:
                    currentFeed.topnews.logo = body;
                    break;
                case NEWSLIST:
                    currentFeed.newsList.logo = body;
                    break;
                case FIVE_QUESTIONS:
                    currentFeed.fiveQuestions.logo = body;
                    break;
                case PROCONTRA:
                    currentFeed.procontra.logo = body;
                    break;
                case MOST_READ:
                    currentFeed.mostRead.logo = body;
                    break;
                case THEMES:
                    currentFeed.themes.logo = body;
                    break;
                case CATEGORIES:
                    currentFeed.categoryNews.logo = body;
                    break;
            }
        });

        final Element item = channel.getChild(ROOT_CHANNEL_ITEM);

        // The paths item/pro/title and item/contra/title are distinct from item/title, so they
        // fill separate fields and do not overwrite the item's own title.
        final Element pro = item.getChild(ROOT_CHANNEL_ITEM_PRO);
        final Element proTitle = pro.getChild(ROOT_CHANNEL_ITEM_TITLE);
        proTitle.setEndTextElementListener(body -> mCurrentItem.proTitle = body);
        final Element proLogo = pro.getChild(ROOT_CHANNEL_ITEM_LOGO);
        proLogo.setEndTextElementListener(body -> mCurrentItem.proLogo = body);
        final Element proImg = pro.getChild(ROOT_CHANNEL_ITEM_IMAGE);
        proImg.setEndTextElementListener(body -> mCurrentItem.proImage = body);

        final Element contra = item.getChild(ROOT_CHANNEL_ITEM_CONTRA);
        final Element contraTitle = contra.getChild(ROOT_CHANNEL_ITEM_TITLE);
        contraTitle.setEndTextElementListener(body -> mCurrentItem.contraTitle = body);
        final Element contraLogo = contra.getChild(ROOT_CHANNEL_ITEM_LOGO);
        contraLogo.setEndTextElementListener(body -> mCurrentItem.contraLogo = body);
        final Element contraImg = contra.getChild(ROOT_CHANNEL_ITEM_IMAGE);
        contraImg.setEndTextElementListener(body -> mCurrentItem.contraImage = body);

        final Element imageGallery = item.getChild(ROOT_CHANNEL_ITEM_IMAGES);
        final Element image = imageGallery.getChild(ROOT_CHANNEL_ITEM_IMAGE);
        // set the type of media
        image.setStartElementListener(attributes -> {
            // A fresh Media for each element keeps the entries added to the item's list distinct
            // from one another.
            mCurrentMedia = new Media();
            mCurrentMedia.type = Media.MEDIATYPE.IMAGE;
        });
        image.getChild(ROOT_CHANNEL_ITEM_IMAGE_FILE).setEndTextElementListener(body -> mCurrentMedia.file = body);
        image.getChild(ROOT_CHANNEL_ITEM_IMAGE_TEXT).setEndTextElementListener(body -> mCurrentMedia.text = body);
        // save media to item
        image.setEndElementListener(() -> mCurrentItem.media.add(mCurrentMedia));

        Element video = imageGallery.getChild(ROOT_CHANNEL_ITEM_VIDEO);
        // set the type of media
        video.setStartElementListener(attributes -> {
            mCurrentMedia = new Media();
            mCurrentMedia.type = Media.MEDIATYPE.VIDEO;
        });
        video.getChild(ROOT_CHANNEL_ITEM_IMAGE_FILE).setEndTextElementListener(body -> mCurrentMedia.file = body);
        video.getChild(ROOT_CHANNEL_ITEM_IMAGE_TEXT).setEndTextElementListener(body -> mCurrentMedia.text = body);
        // Only video entries register an image child; under an image entry the same name has no
        // listener.
        video.getChild(ROOT_CHANNEL_ITEM_IMAGE).setEndTextElementListener(body -> mCurrentMedia.image = body);
        // save media video to item
        video.setEndElementListener(() -> mCurrentItem.media.add(mCurrentMedia));

        // item beginning, create new item
        item.setStartElementListener(attributes -> mCurrentItem = new RSSItem());
        // item end, add item to feed
        item.setEndElementListener(() -> {
            // For example, an item inside newslist ends while mCurrentType is NEWSLIST and goes to
            // newsList; under DEFAULT it goes to items.
            switch (mCurrentType) {
                case TOPNEWS:
                    currentFeed.topnews.add(mCurrentItem);
                    break;
                case NEWSLIST:
                    currentFeed.newsList.add(mCurrentItem);
                    break;
                case FIVE_QUESTIONS:
                    currentFeed.fiveQuestions.add(mCurrentItem);
                    break;
                case PROCONTRA:
                    currentFeed.procontra.add(mCurrentItem);
                    break;
                case MOST_READ:
                    currentFeed.mostRead.add(mCurrentItem);
                    break;
                case THEMES:
                    currentFeed.themes.add(mCurrentItem);
                    break;
                case CATEGORIES:
                    currentFeed.categoryNews.add(mCurrentItem);
                    break;
                default:
                    currentFeed.items.add(mCurrentItem);
                    break;
            }
        });

        // description and desc write the same field, so when an item has both, the one whose end
        // tag comes later wins.
        final Element itemDescription = item.getChild(ROOT_CHANNEL_ITEM_DESCRIPTION);
        itemDescription.setEndTextElementListener(body -> mCurrentItem.description = body);
        final Element itemDescription2 = item.getChild(ROOT_CHANNEL_ITEM_DESCRIPTION_2);
        itemDescription2.setEndTextElementListener(body -> mCurrentItem.description = body);
        item.getChild(ROOT_CHANNEL_ITEM_TITLE).setEndTextElementListener(body -> mCurrentItem.title = body);
        item.getChild(ROOT_CHANNEL_ITEM_ID).setEndTextElementListener(body -> mCurrentItem.itemId = body);
        item.getChild(ROOT_CHANNEL_ITEM_IMAGE).setEndTextElementListener(body -> mCurrentItem.imagePath = body);
        item.getChild(ROOT_CHANNEL_ITEM_IMAGETEXT).setEndTextElementListener(body -> mCurrentItem.imageText = body);
        item.getChild(ROOT_CHANNEL_ITEM_PUBDATE).setEndTextElementListener(body -> mCurrentItem.pubDate = body);
        // category and type are uppercased with the default locale, so a value of news becomes
        // NEWS.
        item.getChild(ROOT_CHANNEL_ITEM_CATEGORY).setEndTextElementListener(body -> mCurrentItem.category = body.toUpperCase());
        item.getChild(ROOT_CHANNEL_ITEM_CATEGORYID).setEndTextElementListener(body -> {
            try {
                // An empty or non-numeric value such as 12a only logs a warning, and categoryId
                // keeps the value it already had.
                mCurrentItem.categoryId = Integer.parseInt(body);
            } catch (final NumberFormatException e) {
                Log.w(TAG, String.format("String value %s for category itemId can't be parsed to integer.", body));
            }
        });
        item.getChild(ROOT_CHANNEL_ITEM_TYPE).setEndTextElementListener(body -> mCurrentItem.type = body.toUpperCase());
        item.getChild(ROOT_CHANNEL_ITEM_ORDER).setEndTextElementListener(body -> {
            try {
                // Same handling as categoryId: text that fails to parse leaves order unchanged and
                // logs a warning.
                mCurrentItem.order = Integer.parseInt(body);
            } catch (final NumberFormatException e) {
                Log.w(TAG, String.format("String value %s for RSS item order can't be parsed to integer.", body));
            }
        });
        item.getChild(ROOT_CHANNEL_ITEM_LABEL).setEndTextElementListener(body -> mCurrentItem.label = body);
        item.getChild(ROOT_CHANNEL_ITEM_URL).setEndTextElementListener(body -> mCurrentItem.url = body);
        item.getChild(ROOT_CHANNEL_ITEM_SHARE_URL).setEndTextElementListener(body -> mCurrentItem.shareUrl = body);
    }
}
