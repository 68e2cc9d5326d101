// Still fluid: zero velocity everywhere.
#include "encoding.glsl"

void main()
{
	gl_FragColor = encodeVector(vec2(0.0));
}
