/*
 * Builds the container for a numeric type code: the switch picks one BaseContainer subclass per
 * code, passes it the given callbacks, and the caller receives it through the ViewContainer
 * interface.
 */
package jp.co.sydatra.ebook.core.view.container;

public class ContainerFactory {

    public static ViewContainer create(ContainerCallbacks callbacks, int containerType) {
        BaseContainer viewContainer = null;
        // Codes 8 and 9 both yield PageFlipContainer, and every code not listed, such as 0 or a
        // negative value, falls to BasicContainer, so the result is never null.
        switch (containerType) {
            case 4:
                viewContainer = new PageFitContainer(callbacks);
                break;
            case 5:
                viewContainer = new PageStackContainer(callbacks);
                break;
            case 6:
                viewContainer = new SlidePageContainer(callbacks);
                break;
            case 7:
                viewContainer = new VerticalContainer(callbacks);
                break;
            case 9:
                viewContainer = new PageFlipContainer(callbacks);
                break;
            case 8:
                viewContainer = new PageFlipContainer(callbacks);
                break;
            case 11:
                viewContainer = new PageCurlContainer(callbacks);
                break;
            case 10:
                viewContainer = new PageSlideContainer(callbacks);
                break;
            default:
                viewContainer = new BasicContainer(callbacks);
                break;
        }
        return viewContainer;
    }

}
