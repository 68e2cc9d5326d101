// Velocity as colour: red and green grow with its x and y, grey where the fluid is still.
#include "encoding.glsl"
uniform sampler2D uTexture0;
varying vec2 vTexCoord;

void main()
{
	vec2 velocity = decodeVector(texture2D(uTexture0, vTexCoord));
	gl_FragColor = vec4(0.5 + 0.5 * clamp(velocity / 64.0, -1.0, 1.0), 0.5, 1.0);
}
