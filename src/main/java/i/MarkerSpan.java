package i;

/**
 * Marks spans that ParagraphTextView cannot lay out.
 */
public interface MarkerSpan {
}
