@@signature private final void header(final String title)
// $title
