/*
 * Holds one float value, visible only within its package.
 */
package app.data;

class Sample
{
    float value;
    
}
