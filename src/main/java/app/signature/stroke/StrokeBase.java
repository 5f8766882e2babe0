package app.signature.stroke;

/*
 * Root class of the stroke brushes.
 */
public abstract class StrokeBase
{
}
