package tools;

/**
 * The HK app's own services, registered in SingleManager at start.
 */
public class HkSingleService {
}
